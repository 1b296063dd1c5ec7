// Stand-in for Architectury (small working replacement): dev.architectury.registry.CreativeTabRegistry.
package dev.architectury.registry;

public class CreativeTabRegistry {
}

// Stand-in for Architectury (small working replacement): dev.architectury.registry.registries.DeferredRegister.
package dev.architectury.registry.registries;

public class DeferredRegister {
}

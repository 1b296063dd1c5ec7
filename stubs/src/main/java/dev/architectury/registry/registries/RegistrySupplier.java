// Stand-in for Architectury (small working replacement): dev.architectury.registry.registries.RegistrySupplier.
package dev.architectury.registry.registries;

public class RegistrySupplier {
}

// Stand-in for Architectury (small working replacement): dev.architectury.registry.registries.DeferredRegister.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<RegistrySupplier<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    /**
     * An entry added after register() has run is never created here, so its get() throws;
     * Architectury registers such late entries right away.
     */
    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(ResourceLocation.fromNamespaceAndPath(modId, name), supplier);
        entries.add(entry);
        return entry;
    }

    /** Creates every value and registers it under its id in the built-in registry of the key. */
    public void register() {
        Registry<T> registry = new RegistryAccess().registryOrThrow(key);
        for (RegistrySupplier<? extends T> e : entries) Registry.register(registry, e.id(), e.create());
    }
}

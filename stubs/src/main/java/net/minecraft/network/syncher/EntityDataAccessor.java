// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.syncher.EntityDataAccessor.
package net.minecraft.network.syncher;

/** A key into an entity's synced data, with the value it reads before one is set; compared by identity. */
public final class EntityDataAccessor<T> {
    final T defaultValue;

    EntityDataAccessor(T defaultValue) { this.defaultValue = defaultValue; }
}

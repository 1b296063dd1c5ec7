// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.Holder.
package net.minecraft.core;

public interface Holder<T> {
    T value();
}

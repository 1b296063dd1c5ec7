// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}

// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState state;
    private final boolean solid;

    /** {@code solid}: stood on and blocking (not air, water, torches or lanterns). */
    public Block(boolean solid, boolean water) {
        this.solid = solid;
        state = new BlockState(this, new FluidState(!water));
    }

    public BlockState defaultBlockState() { return state; }
    public boolean isSolid() { return solid; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}

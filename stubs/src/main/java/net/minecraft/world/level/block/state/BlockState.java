// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/** Blocks have no properties here: one state per block. */
public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) { this.block = block; this.fluid = fluid; }

    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * Reads the block's fixed flag; Minecraft works a state's solidity out from its shape.
     */
    public boolean isSolid() { return block.isSolid(); }

    public boolean is(TagKey<Block> tag) {
        for (Holder<Block> h : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) if (h.value() == block) return true;
        return false;
    }
    public FluidState getFluidState() { return fluid; }
    @Override public String toString() { return "Block{" + block + "}"; }
}

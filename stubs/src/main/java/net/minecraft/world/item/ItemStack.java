// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int n) { if (this != EMPTY) count -= n; }
    /**
     * Null item means empty; the game checks air.
     */
    public boolean isEmpty() { return item == null || count <= 0; }
}

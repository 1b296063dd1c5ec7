// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.InteractionResultHolder.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /**
     * Nothing reads result or object back, unlike the game's getResult and getObject.
     */
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }

    public static <T> InteractionResultHolder<T> success(T o) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, o); }
    public static <T> InteractionResultHolder<T> fail(T o) { return new InteractionResultHolder<>(InteractionResult.FAIL, o); }
    public static <T> InteractionResultHolder<T> pass(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }
    /** SUCCESS on the client (the arm swings), CONSUME on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T o, boolean client) {
        return new InteractionResultHolder<>(client ? InteractionResult.SUCCESS : InteractionResult.CONSUME, o);
    }

}

// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.Minecraft.
package net.minecraft.client;

import dev.architectury.event.events.client.ClientTickEvent;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    // Host hook: where "what the player sees" goes.
    public Consumer<String> out = System.out::println;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final ToastComponent toasts = new ToastComponent();
    public LocalPlayer player;
    public Screen screen;
    public int width = 640, height = 360;

    public static Minecraft getInstance() { return INSTANCE; }
    public ToastComponent getToasts() { return toasts; }
    /** One client tick (the host calls it 20 times a second). */
    public void tick() { ClientTickEvent.CLIENT_POST.invoker().tick(this); }

    // One host thread: tasks run at once.
    public void execute(Runnable task) { task.run(); }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) { s.init(this, width, height); printScreen(); }
    }

    /** Renders the open screen once into a recording GuiGraphics and prints its text, top to bottom. */
    public GuiGraphics printScreen() {
        GuiGraphics g = new GuiGraphics();
        if (screen == null) return g;
        screen.render(g, -1, -1, 0);
        out.accept("[screen] " + screen.getTitle().getString());
        IntStream.range(0, g.drawn.size()).boxed()
                .sorted(Comparator.comparingInt((Integer i) -> g.pos.get(i)[1]).thenComparingInt(i -> g.pos.get(i)[0]))
                .forEach(i -> out.accept("  " + g.drawn.get(i)));
        return g;
    }

    /** A key press: to the open screen, else to the key mappings. */
    public void pressKey(int key) {
        if (screen != null) screen.keyPressed(key, 0, 0); else KeyMapping.click(key);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) if (screen != null) screen.charTyped(c, 0);
    }

    /** Clicks where the first drawn text containing {@code label} was drawn (a widget draws its label at its corner). */
    public boolean click(String label) {
        if (screen == null) return false;
        GuiGraphics g = new GuiGraphics();
        screen.render(g, -1, -1, 0);
        for (int i = 0; i < g.drawn.size(); i++)
            if (g.drawn.get(i).contains(label)) return screen.mouseClicked(g.pos.get(i)[0] + 1, g.pos.get(i)[1] + 1, 0);
        return false;
    }
}

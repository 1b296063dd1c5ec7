package com.talvozo.client;

import com.talvozo.network.OpenNicknamePayload;
import com.talvozo.network.SubmitNicknamePayload;
import com.talvozo.nickname.ObtainMethod;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The "what's its name?" screen. Renders a centered text field; on confirm it sends the
 * chosen name to the server via {@link SubmitNicknamePayload}. The confirm button is
 * disabled while the field is blank.
 * <p>
 * Not closable by Esc: the player must confirm a name. {@link #shouldCloseOnEsc()} is
 * {@code false} and {@link #onClose()} does nothing.
 */
public class NicknameScreen extends Screen {

    private static final int FIELD_WIDTH = 200;

    private final OpenNicknamePayload data;
    private EditBox nameField;
    private Button confirmButton;

    public NicknameScreen(OpenNicknamePayload data) {
        super(Component.translatable("screen.cobblemon_routes.nickname.title"));
        this.data = data;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;

        nameField = new EditBox(font, cx - FIELD_WIDTH / 2, cy, FIELD_WIDTH, 20,
                Component.translatable("screen.cobblemon_routes.nickname.field"));
        // Names are capped at 30 characters.
        nameField.setMaxLength(30);
        // Re-evaluates the confirm button on every edit.
        nameField.setResponder(s -> updateConfirmState());
        addRenderableWidget(nameField);
        setInitialFocus(nameField);

        confirmButton = Button.builder(Component.translatable("screen.cobblemon_routes.nickname.confirm"),
                        b -> confirm())
                .bounds(cx - FIELD_WIDTH / 2, cy + 30, FIELD_WIDTH, 20)
                .build();
        addRenderableWidget(confirmButton);
        // Runs once at build time so the button starts disabled while the field is empty.
        updateConfirmState();
    }

    private void updateConfirmState() {
        // Whitespace-only input counts as blank.
        confirmButton.active = !nameField.getValue().strip().isEmpty();
    }

    private void confirm() {
        // Leading and trailing whitespace is stripped before the name is sent.
        String name = nameField.getValue().strip();
        // Guards direct calls; Enter also lands here.
        if (name.isEmpty()) return;
        NetworkManager.sendToServer(new SubmitNicknamePayload(data.pokemonUuid(), name));
        // Hand off to the manager, which shows the next queued prompt or closes the screen.
        if (minecraft != null) NicknameScreenManager.onConfirmed(minecraft);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Background first so widgets and text draw on top of it.
        renderBackground(context, mouseX, mouseY, delta);
        super.render(context, mouseX, mouseY, delta);
        int cx = width / 2;
        int cy = height / 2;
        // Text is placed relative to the field row at cy: title 60 above, species 42, method 30,
        // label 12.
        context.drawCenteredString(font, title, cx, cy - 60, 0xFFFFFF);
        Component species = Component.translatable("screen.cobblemon_routes.nickname.species", data.speciesName(), data.level());
        context.drawCenteredString(font, species, cx, cy - 42, 0xE0E0E0);
        Component method = Component.translatable("screen.cobblemon_routes.nickname.obtained",
                Component.translatable(ObtainMethod.fromName(data.method()).translationKey()));
        context.drawCenteredString(font, method, cx, cy - 30, 0xA0A0A0);
        context.drawString(font, Component.translatable("screen.cobblemon_routes.nickname.field"), cx - FIELD_WIDTH / 2, cy - 12, 0xC0C0C0);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter / numpad Enter confirm, but only when the confirm button is active.
        // Esc is consumed so it never closes this screen.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (confirmButton.active) confirm();
            // Enter is consumed even while the button is inactive, so it never reaches other
            // handlers.
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // False so Esc never closes this screen: a nickname must be submitted.
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    // Don't pause single-player while the name prompt is up.
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // Closing is only done through the manager after a name is confirmed.
    @Override
    public void onClose() {}
}

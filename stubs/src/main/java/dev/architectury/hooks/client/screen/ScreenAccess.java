// Stand-in for Architectury (small working replacement): dev.architectury.hooks.client.screen.ScreenAccess.
package dev.architectury.hooks.client.screen;

import net.minecraft.client.gui.components.AbstractWidget;

/** The host passes one per screen init, e.g. {@code w -> screen.addRenderableWidget(w)}. */
public interface ScreenAccess {
    void addRenderableWidget(AbstractWidget widget);
}

// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokeball.catching.CaptureContext.
package com.cobblemon.mod.common.api.pokeball.catching;

public class CaptureContext {
    private final boolean isSuccessfulCapture;

    // The shakes and the critical flag only drive the host's ball animation, which the stand-in does not play.
    public CaptureContext(int numberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {
        this.isSuccessfulCapture = isSuccessfulCapture;
    }

    public boolean isSuccessfulCapture() { return isSuccessfulCapture; }
}

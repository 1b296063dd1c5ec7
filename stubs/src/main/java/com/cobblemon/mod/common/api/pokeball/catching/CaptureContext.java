// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokeball.catching.CaptureContext.
package com.cobblemon.mod.common.api.pokeball.catching;

public record CaptureContext(int numberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {}

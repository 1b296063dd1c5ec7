// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.Cancelable.
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public void cancel() { canceled = true; }

    public boolean isCanceled() { return canceled; }
}

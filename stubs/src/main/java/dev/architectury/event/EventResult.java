// Stand-in for Architectury (small working replacement): dev.architectury.event.EventResult.
package dev.architectury.event;

public enum EventResult {
    PASS, FALSE;

    public static EventResult pass() { return PASS; }
    public static EventResult interruptFalse() { return FALSE; }
    public boolean isFalse() { return this == FALSE; }
}

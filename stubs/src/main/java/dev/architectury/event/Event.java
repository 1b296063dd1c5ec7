// Stand-in for Architectury (small working replacement): dev.architectury.event.Event.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners in registration order; the invoker calls each, and the first non-pass EventResult wins. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<T> type) {
        invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            for (T l : listeners) {
                Object r;
                try {
                    r = m.invoke(l, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (r instanceof EventResult res && res != EventResult.PASS) return r;
            }
            return m.getReturnType() == EventResult.class ? EventResult.PASS : null;
        });
    }

    /**
     * Architectury's Event also lets a listener be unregistered or all listeners be cleared; this
     * stub can only add them.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}

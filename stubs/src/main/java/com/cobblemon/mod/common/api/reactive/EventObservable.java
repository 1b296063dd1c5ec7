// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.reactive.EventObservable.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Map.Entry<Priority, Consumer<T>>> subs = new ArrayList<>();

    public void subscribe(Priority priority, Consumer<T> handler) {
        subs.add(Map.entry(priority, handler));
        subs.sort(Map.Entry.comparingByKey()); // stable: same priority keeps subscription order
    }

    // Host side: runs every handler in priority order and hands the event back.
    public T post(T event) {
        for (Map.Entry<Priority, Consumer<T>> s : List.copyOf(subs)) s.getValue().accept(event);
        return event;
    }
}

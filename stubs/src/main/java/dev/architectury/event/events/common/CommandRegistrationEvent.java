// Stand-in for Architectury (small working replacement): dev.architectury.event.events.common.CommandRegistrationEvent.
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.Event;

import net.minecraft.commands.CommandSourceStack;

/** The listener's last two arguments (build context, command selection) are unused by the mod: plain Objects here. */
public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = new Event<>(CommandRegistrationEvent.class);

    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registry, Object selection);
}

// Stand-in for Architectury (small working replacement): dev.architectury.event.events.common.EntityEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    Event<LivingHurt> LIVING_HURT = new Event<>(LivingHurt.class);

    interface LivingHurt {
        EventResult hurt(LivingEntity entity, DamageSource source, float amount);
    }
}

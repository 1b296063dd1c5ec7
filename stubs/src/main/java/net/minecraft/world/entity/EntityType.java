// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

public class EntityType {
}

// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.battles.model.actor.ActorType.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType { PLAYER, WILD }

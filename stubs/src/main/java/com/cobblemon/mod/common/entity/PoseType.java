// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.entity.PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, SLEEP }

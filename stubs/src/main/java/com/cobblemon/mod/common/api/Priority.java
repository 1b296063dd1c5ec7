// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.Priority.
package com.cobblemon.mod.common.api;

// Subscribers run in declaration order.
public enum Priority { HIGH, NORMAL, LOW }

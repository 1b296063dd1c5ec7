// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.starter.CobblemonStarterHandler.
package com.cobblemon.mod.common.starter;

public class CobblemonStarterHandler {
}

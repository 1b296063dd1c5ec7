// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.HealItemActionResponse.
package com.cobblemon.mod.common.battles;

public class HealItemActionResponse {
}

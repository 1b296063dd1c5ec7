// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.MoveActionResponse.
package com.cobblemon.mod.common.battles;

public class MoveActionResponse {
}

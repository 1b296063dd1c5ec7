// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.ForfeitActionResponse.
package com.cobblemon.mod.common.battles;

public class ForfeitActionResponse {
}

// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BagItemActionResponse.
package com.cobblemon.mod.common.battles;

public class BagItemActionResponse {
}

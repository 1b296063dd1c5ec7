// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.Cobblemon.
package com.cobblemon.mod.common;

public class Cobblemon {
}

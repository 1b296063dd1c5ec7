// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.runner.ShowdownService.
package com.cobblemon.mod.common.battles.runner;

public class ShowdownService {
}

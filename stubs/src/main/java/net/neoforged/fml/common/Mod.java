// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.fml.common.Mod.
package net.neoforged.fml.common;

public class Mod {
}

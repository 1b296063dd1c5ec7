// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.common.NeoForge.
package net.neoforged.neoforge.common;

public class NeoForge {
}

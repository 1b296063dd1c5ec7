// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.api.distmarker.Dist.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}

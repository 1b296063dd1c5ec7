// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.fml.loading.FMLEnvironment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The physical side; the host sets it before constructing mods. */
    public static Dist dist = Dist.CLIENT;
}

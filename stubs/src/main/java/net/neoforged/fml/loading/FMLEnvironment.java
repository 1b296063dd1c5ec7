// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.fml.loading.FMLEnvironment.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}

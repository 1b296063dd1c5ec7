// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.hud.minimap.info.render.compile.InfoDisplayCompiler.
package xaero.hud.minimap.info.render.compile;

public class InfoDisplayCompiler {
}

// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.link.ProximityPCLink.
package com.cobblemon.mod.common.api.storage.pc.link;

public class ProximityPCLink {
}

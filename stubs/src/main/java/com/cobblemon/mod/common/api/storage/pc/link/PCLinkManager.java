// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager.
package com.cobblemon.mod.common.api.storage.pc.link;

public class PCLinkManager {
}

// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.PCStore.
package com.cobblemon.mod.common.api.storage.pc;

public class PCStore {
}

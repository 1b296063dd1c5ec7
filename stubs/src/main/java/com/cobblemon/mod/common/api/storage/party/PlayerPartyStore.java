// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.party.PlayerPartyStore.
package com.cobblemon.mod.common.api.storage.party;

public class PlayerPartyStore {
}

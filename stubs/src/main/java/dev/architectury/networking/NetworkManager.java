// Stand-in for Architectury (small working replacement): dev.architectury.networking.NetworkManager.
package dev.architectury.networking;

public class NetworkManager {
}

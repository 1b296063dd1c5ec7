// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.protocol.common.custom.CustomPacketPayload.
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
}

// Stand-in for NeoForge's PacketDistributor (NeoForge is not served here): hands payloads to the stand-in network.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {

    private PacketDistributor() {}

    /** Sends {@code payload} to {@code player}'s client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.deliver(true, payload, player.client);
        player.server.print("[client " + player.getName().getString() + "] handled " + payload.type().id());
    }

    /** Sends {@code payload} to every player's client. */
    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : MinecraftServer.getCurrentServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    /** Sends {@code payload} from {@code player}'s client to the server. */
    public static void sendToServer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.deliver(false, payload, player);
    }
}

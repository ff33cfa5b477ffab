// Stand-in for Minecraft's CustomPacketPayload (Minecraft is not served here): a mod payload and its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** The id a payload is registered and sent under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}

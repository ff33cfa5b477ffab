/*
 * Carries a player's skill storage from server to client as one compound NBT tag. On the client,
 * handle queues its work onto the main thread, finds the receiving player's SkillStorage and
 * deserializes the tag into it. Other state sent through this payload replaces nothing beyond what
 * deserializeNBT itself loads.
 */
package io.github.gartetec.akosevilskilltree.network;

import io.github.gartetec.akosevilskilltree.SkillStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CSkillDataPayload(CompoundTag data) implements CustomPacketPayload
{
    public static final Type<S2CSkillDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("akosevilskilltree", "skill_data"));
    /**
     * The tag is the only field on the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CSkillDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, S2CSkillDataPayload::data,
            S2CSkillDataPayload::new);

    public static void handle(S2CSkillDataPayload data, IPayloadContext context)
    {
        // Client side
        context.enqueueWork(() ->
        {
            Player player = context.player();
            SkillStorage storage = SkillStorage.of(player);
            // The player's registry access is passed along so that registry-based entries in the
            // tag can be resolved during loading.
            storage.deserializeNBT(player.registryAccess(), data.data());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}

/*
 * Sends the skill tree definitions to the client as a single JSON string. The string is written
 * and read by a hand-built codec, and on receipt handle passes it to SkillTreeManager.receive on
 * the client's main thread.
 */
package io.github.gartetec.akosevilskilltree.network;

import io.github.gartetec.akosevilskilltree.SkillTreeManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CSkillTreesPayload(String json) implements CustomPacketPayload
{
    public static final Type<S2CSkillTreesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("akosevilskilltree", "skill_trees"));
    /**
     * Both sides cap the string at 1048576 characters (1024 × 1024). writeUtf fails on a longer
     * string, and readUtf rejects one, so the two limits must stay equal.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CSkillTreesPayload> STREAM_CODEC = StreamCodec.of(
            (b, v) -> b.writeUtf(v.json(), 1048576),
            (b) -> new S2CSkillTreesPayload(b.readUtf(1048576)));

    public static void handle(S2CSkillTreesPayload data, IPayloadContext context)
    {
        // Client side
        context.enqueueWork(() ->
        {
            SkillTreeManager.receive(data.json());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}

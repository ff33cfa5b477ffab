/*
 * Carries a client's request to unlock one skill in one skill tree, sent as the tree's resource
 * location followed by the skill name. On the server, handle queues its work onto the main thread
 * and looks the tree up through SkillTreeManager. An empty skill name asks for a reset instead,
 * which only players with game-master permission get. Any other name is looked up among the tree's
 * skills and passed to SkillAPI.unlock. A request naming an unknown tree or skill is dropped
 * without a reply.
 */
package io.github.gartetec.akosevilskilltree.network;

import io.github.gartetec.akosevilskilltree.SkillAPI;
import io.github.gartetec.akosevilskilltree.SkillNode;
import io.github.gartetec.akosevilskilltree.SkillTree;
import io.github.gartetec.akosevilskilltree.SkillTreeManager;

import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SUnlockSkillPayload(ResourceLocation tree, String skill) implements CustomPacketPayload
{
    public static final Type<C2SUnlockSkillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("akosevilskilltree", "unlock_skill"));
    /**
     * The codec writes the tree first and the skill second, and reads them back in that same order
     * into the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SUnlockSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, C2SUnlockSkillPayload::tree,
            ByteBufCodecs.STRING_UTF8, C2SUnlockSkillPayload::skill,
            C2SUnlockSkillPayload::new);

    public static void handle(C2SUnlockSkillPayload data, IPayloadContext context)
    {
        // Server side
        context.enqueueWork(() ->
        {
            // If the sender is not a ServerPlayer, the packet does nothing.
            if (context.player() instanceof ServerPlayer player)
            {
                SkillTree tree = SkillTreeManager.get(data.tree(), false);

                if (tree == null)
                    return;

                if (data.skill().isEmpty())
                {
                    // an empty skill name requests a reset, allowed only for OPs
                    if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS))
                        SkillAPI.reset(player, tree);
                }
                else
                {
                    // The lookup is an exact string key match against the tree's skill map.
                    SkillNode skill = tree.skills().get(data.skill());

                    if (skill != null)
                    {
                        SkillAPI.unlock(player, tree, skill);
                    }
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}

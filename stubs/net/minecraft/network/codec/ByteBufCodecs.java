// Stand-in for Minecraft's ByteBufCodecs (Minecraft is not served here): the codecs of strings and NBT compounds.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {

    /**
     * Typed on FriendlyByteBuf here; Minecraft's is a StreamCodec on ByteBuf.
     */
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> buf.writeUtf(s), buf -> buf.readUtf());

    StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
}

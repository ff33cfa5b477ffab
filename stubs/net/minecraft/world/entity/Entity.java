// Stand-in for Minecraft's Entity (Minecraft is not served here): a named entity in a world, with a tick count,
// a random source and NeoForge's data attachments.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity {

    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    public int tickCount;
    private final String name;
    private final Level level;
    private final Random random = new Random();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(String name, Level level) {
        this.name = name;
        this.level = level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public Random getRandom() {
        return random;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    /** This entity's value of {@code type}, made by the type's supplier on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, AttachmentType::create);
    }

    /** Copies the attachments marked copy-on-death from {@code old}, through their NBT, as NeoForge does on respawn. */
    @SuppressWarnings("unchecked")
    public void copyAttachmentsOnDeath(Entity old) {
        old.attachments.forEach((type, value) -> {
            if (type.copyOnDeath() && value instanceof INBTSerializable<?> from) {
                Tag nbt = from.serializeNBT(old.registryAccess());
                ((INBTSerializable<Tag>) getData(type)).deserializeNBT(registryAccess(), nbt);
            }
        });
    }

    /** This entity's data as {@code /data get entity} shows it. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        CompoundTag saved = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (value instanceof INBTSerializable<?> s) {
                saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), s.serializeNBT(registryAccess()));
            }
        });
        if (!saved.getAllKeys().isEmpty()) tag.put("neoforge:attachments", saved);
        return tag;
    }
}

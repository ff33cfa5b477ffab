// Stand-in for NeoForge's AttachmentType (NeoForge is not served here): data attached to an entity, made by a
// supplier on first use, saved as NBT, and copied to the new player on death when asked.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {

    private final Supplier<T> defaultValue;
    private final boolean copyOnDeath;

    private AttachmentType(Supplier<T> defaultValue, boolean copyOnDeath) {
        this.defaultValue = defaultValue;
        this.copyOnDeath = copyOnDeath;
    }

    /** An attachment saved through its {@link INBTSerializable} methods. */
    public static <T extends INBTSerializable<?>> Builder<T> serializable(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A new value for an entity that has none yet. */
    public T create() {
        return defaultValue.get();
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Keep the value when the player dies and respawns. */
        public Builder<T> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, copyOnDeath);
        }
    }
}

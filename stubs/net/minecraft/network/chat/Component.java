// Stand-in for Minecraft's Component (Minecraft is not served here): chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {

    /** The text as shown: translation keys resolved through the loaded lang files. */
    String getString();

    /** A styled copy that can be changed. */
    MutableComponent copy();

    /** Plain text. */
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Text from the lang file entry {@code key}, with {@code %s} filled from {@code args}. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    /** No text. */
    static MutableComponent empty() {
        return literal("");
    }
}

// Stand-in for Minecraft's MutableComponent (Minecraft is not served here): text with appended siblings and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {

    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    /** {@code args} null: {@code text} is literal; else it is a translation key. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** Adds {@code sibling} after this text. */
    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Colours this text. */
    public MutableComponent withStyle(ChatFormatting format) {
        style = format;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : Language.format(text, args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}

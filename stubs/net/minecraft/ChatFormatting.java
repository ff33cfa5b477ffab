// Stand-in for Minecraft's ChatFormatting (Minecraft is not served here): the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only seven vanilla colours, so ordinals differ from Minecraft's.
     */
    GOLD, GREEN, GRAY, RED, LIGHT_PURPLE, DARK_GRAY, DARK_AQUA
}

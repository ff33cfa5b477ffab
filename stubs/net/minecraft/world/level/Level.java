// Stand-in for Minecraft's Level (Minecraft is not served here): only which side a world is on.
package net.minecraft.world.level;

public record Level(boolean isClientSide) {}

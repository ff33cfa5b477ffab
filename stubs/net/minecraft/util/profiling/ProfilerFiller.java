// Stand-in for Minecraft's ProfilerFiller (Minecraft is not served here): the stand-in server profiles nothing.
package net.minecraft.util.profiling;

/**
 * No methods here, unlike Minecraft's, which has push and pop.
 */
public interface ProfilerFiller {}

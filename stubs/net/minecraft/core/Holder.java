// Stand-in for Minecraft's Holder (Minecraft is not served here): a registered value.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {

    T value();
}

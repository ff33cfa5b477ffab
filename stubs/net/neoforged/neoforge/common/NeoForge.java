// Stand-in for NeoForge's NeoForge class (NeoForge is not served here): the game event bus, a real
// net.neoforged:bus event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {

    /** Game events: commands, reloads, datapack sync, players. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}

// Stand-in for NeoForge's RegisterEvent (NeoForge is not served here): posted on the mod bus when registries fill.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/**
 * Empty here; NeoForge's RegisterEvent has a registry key and register methods.
 */
public class RegisterEvent extends Event {}

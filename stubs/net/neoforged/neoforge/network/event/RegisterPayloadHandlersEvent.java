// Stand-in for NeoForge's RegisterPayloadHandlersEvent (NeoForge is not served here): posted on the mod bus.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {

    /** A registrar for payloads of the given protocol version. */
    public PayloadRegistrar registrar(String version) {
        // The version is ignored here; NeoForge's registrar keeps it.
        return new PayloadRegistrar();
    }
}

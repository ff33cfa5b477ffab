// Stand-in for NeoForge's AddReloadListenerEvent (NeoForge is not served here): collects the listeners of a reload.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {

    private final List<SimpleJsonResourceReloadListener> listeners = new ArrayList<>();

    /**
     * Takes only JSON listeners here; NeoForge's takes any PreparableReloadListener.
     */
    public void addListener(SimpleJsonResourceReloadListener listener) {
        listeners.add(listener);
    }

    public List<SimpleJsonResourceReloadListener> getListeners() {
        return listeners;
    }
}

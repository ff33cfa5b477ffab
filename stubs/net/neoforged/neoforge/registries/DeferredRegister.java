// Stand-in for NeoForge's DeferredRegister (NeoForge is not served here): entries that go into their registry when
// the mod bus posts RegisterEvent; a holder refuses get() until then.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {

    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /** Queues {@code namespace:name}; the returned holder gives the registered value. */
    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        entries.put(id, supplier);
        return () -> (I) registry.getOptional(id)
                .orElseThrow(() -> new NullPointerException("Trying to access unbound value: " + id));
    }

    /** Registers the queued entries when {@code bus} posts {@link RegisterEvent}. */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> entries.forEach((id, s) -> registry.register(id, s.get())));
    }
}

// Stand-in for NeoForge's PayloadRegistrar and payload registry (NeoForge is not served here): keeps each
// payload type's codec and handler per direction, and delivers a payload by encoding it with that codec,
// decoding the bytes and running the handler with the receiving side's player. An unknown type is refused.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    private record Registration<T>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    /** A payload the server sends to clients. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** A payload clients send to the server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** Sends {@code payload} to {@code receiver}, a client's player when {@code toClient}, else a server player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(boolean toClient, T payload, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration<T> registration = (Registration<T>) (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (registration == null) {
            throw new IllegalStateException("Attempted to send payload " + id + " that is not registered for "
                    + (toClient ? "the client" : "the server"));
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        registration.codec().encode(out, payload);
        T received = registration.codec().decode(new FriendlyByteBuf(out.toByteArray()));
        registration.handler().handle(received, new Context(receiver));
    }
}

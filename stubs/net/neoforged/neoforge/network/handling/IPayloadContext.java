// Stand-in for NeoForge's IPayloadContext (NeoForge is not served here): the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {

    /** Runs {@code task} on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The receiving side's player: the server's player, or the client's own. */
    Player player();
}

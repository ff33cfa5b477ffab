// Stand-in for NeoForge's OnDatapackSyncEvent (NeoForge is not served here): datapacks are to be sent to one
// joining player, or to all players after a reload.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public class OnDatapackSyncEvent extends Event {

    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The joining player, or {@code null} for all players. */
    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}

// Stand-in for Minecraft's ServerPlayer (Minecraft is not served here): a player on the stand-in server, whose
// messages the server prints, and whose stand-in client holds its own client-side Player.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {

    public final MinecraftServer server;
    /** This player's stand-in client: the player object of its client-side world. */
    public final Player client;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name, new Level(false), permissionLevel);
        this.server = server;
        this.client = new Player(name, new Level(true), permissionLevel);
    }

    /** Sends {@code message} to the player's chat. */
    public void sendSystemMessage(Component message) {
        server.print("[to " + getName().getString() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message);
    }

    public void setExperienceLevels(int level) {
        experienceLevel = level;
    }

    /** Sets the points into the current level, as the progress bar's fraction. */
    public void setExperiencePoints(int points) {
        int level = experienceLevel;
        experienceProgress = points / (float) (level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2);
    }
}

// Stand-in for Minecraft's CommandSourceStack (Minecraft is not served here): who runs a command, with an op
// level; its feedback and failures are printed by the server.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Reports success; {@code broadcastToAdmins} would also tell other ops. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        server.print(message.get().getString());
    }

    public void sendFailure(Component message) {
        server.print(message.getString());
    }
}

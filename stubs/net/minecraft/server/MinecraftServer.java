// Stand-in for the Minecraft dedicated server and NeoForge's mod loader (neither is served here). It loads the
// mods named in META-INF/neoforge.mods.toml on the class path, posts the registration events, reads the datapack
// folders given, logs players in with their stand-in clients and runs console commands through the dispatcher
// the mods registered on, beside a few vanilla commands and "client", which sends what a skill tree screen would.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.gartetec.akosevilskilltree.network.C2SUnlockSkillPayload;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static MinecraftServer current;

    private final List<Path> packs;
    private final PlayerList playerList = new PlayerList();
    private final List<Entity> entities = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack(this, 4);
    private final List<String> printed = new ArrayList<>();

    /** Loads the mods on the class path, as NeoForge does, and reads the datapack folders {@code packs}. */
    public MinecraftServer(List<Path> packs) throws Exception {
        current = this;
        this.packs = packs;
        IEventBus modBus = BusBuilder.builder().build();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            loadMods(url, modBus);
        }
        // NeoForge posts RegisterEvent once for each registry, while this stub posts a single
        // event for all of them.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        registerCommands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        reload();
    }

    /** Starts the server on the datapack folders given, logs in one op player and reads console commands. */
    public static void main(String[] args) throws Exception {
        List<Path> packs = new ArrayList<>();
        String name = "Dev";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--player") && i + 1 < args.length) name = args[++i]; else packs.add(Path.of(args[i]));
        }
        MinecraftServer server = new MinecraftServer(packs);
        server.login(name, 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) server.run(line.trim());
        }
        server.print("Stopping the server");
    }

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** Constructs the {@code @Mod} class of each mod id in the toml at {@code url}, handing it the mod bus. */
    private void loadMods(URL url, IEventBus modBus) throws Exception {
        String toml;
        try (InputStream in = url.openStream()) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        URI uri = url.toURI();
        if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader()));
            }
        }
        String section = "";
        for (String line : toml.split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) section = line;
            Matcher m = MOD_ID.matcher(line);
            if (!section.equals("[[mods]]") || !m.matches()) continue;
            Language.load(m.group(1));
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                // This stub needs the @Mod class to have a constructor taking only IEventBus,
                // while NeoForge also accepts constructors that take a ModContainer or Dist, in
                // any order.
                if (mod != null && mod.value().equals(m.group(1))) c.getConstructor(IEventBus.class).newInstance(modBus);
            }
            LOGGER.info("Loaded mod {}", m.group(1));
        }
    }

    /** Reads the datapacks through the reload listeners that {@link AddReloadListenerEvent} collects. */
    public void reload() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (SimpleJsonResourceReloadListener listener : event.getListeners()) {
            listener.reload(new ResourceManager(packs));
        }
    }

    /** Logs in a player with an op level, firing what a join fires. */
    public ServerPlayer login(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(this, name, permissionLevel);
        playerList.getPlayers().add(player);
        print(name + " joined the game");
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Replaces a dead player with a new one, copying its copy-on-death attachments. */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer player = new ServerPlayer(this, dead.getName().getString(), dead.getPermissionLevel());
        player.copyAttachmentsOnDeath(dead);
        playerList.getPlayers().set(playerList.getPlayers().indexOf(dead), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** Adds a non-player entity. */
    public Entity addEntity(String name) {
        Entity entity = new Entity(name, new Level(false));
        entities.add(entity);
        return entity;
    }

    /** The player or entity of that name, or {@code null}. */
    public Entity findEntity(String name) {
        for (Entity e : playerList.getPlayers()) if (e.getName().getString().equals(name)) return e;
        for (Entity e : entities) if (e.getName().getString().equals(name)) return e;
        return null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Runs one command line as the console; returns its result, 0 on an error. */
    public int run(String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
            return 0;
        }
    }

    /** Advances {@code ticks} ticks, posting each player's tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Only PlayerTickEvent.Post is posted and nothing else ticks, while NeoForge also
            // posts PlayerTickEvent.Pre before each player's tick.
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
                player.tickCount++;
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    /** Prints a console line. */
    public void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    /** Every console line printed so far. */
    public List<String> printed() {
        return printed;
    }

    private void registerCommands() {
        // Vanilla /give takes any count from 1 and refuses more than 100 stacks of the item, while
        // this stub sets a flat bound of 6400 for every item.
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(ctx -> give(ctx, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        // Vanilla /xp accepts several players as targets, while this stub takes exactly one.
        dispatcher.register(Commands.literal("xp").requires(s -> s.hasPermission(2))
                .then(Commands.literal("add").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                .then(Commands.literal("levels").executes(ctx -> {
                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    p.setExperienceLevels(Math.max(0, p.experienceLevel + amount));
                                    return feedback(ctx, "Gave " + amount + " experience levels to " + p.getName().getString());
                                }))))));
        dispatcher.register(Commands.literal("reload").requires(s -> s.hasPermission(2)).executes(ctx -> {
            feedback(ctx, "Reloading!");
            // The reload runs at once on this thread and only re-reads the JSON reload listeners,
            // while Minecraft reloads all datapack resources asynchronously.
            reload();
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
            return 1;
        }));
        dispatcher.register(Commands.literal("data").requires(s -> s.hasPermission(2))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity()).executes(ctx -> {
                            Entity e = EntityArgument.getEntity(ctx, "target");
                            return feedback(ctx, e.getName().getString() + " has the following entity data: "
                                    + e.saveWithoutId(new CompoundTag()));
                        })))));
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("step").then(Commands.argument("time", IntegerArgumentType.integer(1, 72000))
                        .executes(ctx -> {
                            int ticks = IntegerArgumentType.getInteger(ctx, "time");
                            tick(ticks);
                            return feedback(ctx, "Stepped " + ticks + " ticks");
                        }))));
        dispatcher.register(Commands.literal("client").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.literal("unlock").then(Commands.argument("tree", ResourceLocationArgument.id())
                        .then(Commands.argument("skill", StringArgumentType.word())
                                .executes(ctx -> sendFromClient(ctx, StringArgumentType.getString(ctx, "skill"))))))
                .then(Commands.literal("reset").then(Commands.argument("tree", ResourceLocationArgument.id())
                        .executes(ctx -> sendFromClient(ctx, ""))))));
    }

    private static int feedback(CommandContext<CommandSourceStack> ctx, String text) {
        ctx.getSource().sendSuccess(() -> Component.literal(text), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocationArgument.getId(ctx, "item"))
                .orElseThrow(() -> new CommandSyntaxException("Unknown item '" + ResourceLocationArgument.getId(ctx, "item") + "'"));
        ItemStack stack = new ItemStack(item, count);
        // The stack is appended as given, with no merging into existing stacks, no splitting by
        // the item's maximum stack size and no dropping of what does not fit, all of which vanilla
        // /give does.
        p.getInventory().items.add(stack);
        return feedback(ctx, "Gave " + count + " [" + stack.getHoverName().getString() + "] to " + p.getName().getString());
    }

    /** The player's client sends the unlock request of a skill tree screen; an empty skill asks for a reset. */
    private static int sendFromClient(CommandContext<CommandSourceStack> ctx, String skill) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
        PacketDistributor.sendToServer(p, new C2SUnlockSkillPayload(ResourceLocationArgument.getId(ctx, "tree"), skill));
        return 1;
    }
}

/*
 * Holds one player's skill state in five maps keyed by currency or tree id: point balances,
 * leftover progress, points earned so far, unlocked skill ids and skills already rolled. It lives
 * as a NeoForge attachment that is copied on death and goes through the same NBT form both for
 * saving and for the client sync payload. The setters, adders and clearTree call markDirty after a
 * change, which sends the whole state to the owner when the owner is a ServerPlayer, so the owner
 * must be bound first. addProgress turns accumulated progress into points through a per-point cost
 * function, and the nested Events handlers rebind the owner and sync at login, respawn, dimension
 * change, clone and every 20th tick.
 */
package io.github.gartetec.akosevilskilltree;

import io.github.gartetec.akosevilskilltree.network.S2CSkillDataPayload;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player skill data: the currency pools (point balance, partial progress,
 * earned counts), the unlocked skill ids per tree and the rolled skills. Persisted as a
 * NeoForge data attachment.
 */
public class SkillStorage implements INBTSerializable<CompoundTag> {

    /**
     * Registers under the "akosevilskilltree" namespace; register(bus) must have run before
     * ATTACHMENT.get() can resolve.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "akosevilskilltree");

    /**
     * serializable saves and loads through serializeNBT/deserializeNBT; copyOnDeath carries points
     * and unlocks over to the respawned player.
     */
    public static final Supplier<AttachmentType<SkillStorage>> ATTACHMENT = ATTACHMENTS.register(
            "skills",
            () -> AttachmentType.serializable(SkillStorage::new).copyOnDeath().build()
    );

    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }

    /**
     * getData creates a fresh empty storage on first access; the owner is only filled in when
     * still unset, so the first caller binds it.
     */
    public static SkillStorage of(Player player) {
        SkillStorage s = player.getData(ATTACHMENT.get());
        if (s.owner == null) s.owner = player;
        return s;
    }

    /**
     * Sends the full serialized state each time, not just what changed.
     */
    public static void sync(ServerPlayer player) {
        SkillStorage s = of(player);
        PacketDistributor.sendToPlayer(player, new S2CSkillDataPayload(s.serializeNBT(player.registryAccess())));
    }

    /**
     * Spendable balance per currency; addPoints removes entries that drop to zero or below, so a
     * stored balance is always positive.
     */
    private final Map<ResourceLocation, Integer> points = new ConcurrentHashMap<>();
    /**
     * Leftover progress toward the next point per currency, carried between addProgress calls.
     */
    private final Map<ResourceLocation, Double> progress = new ConcurrentHashMap<>();
    /**
     * How many points progress has produced so far; addProgress passes it to costOf so later
     * points can cost more.
     */
    private final Map<ResourceLocation, Integer> earned = new ConcurrentHashMap<>();
    /**
     * Tree id to an insertion-ordered synchronized set of unlocked skill ids; a tree whose set
     * becomes empty is removed.
     */
    private final Map<ResourceLocation, Set<String>> unlocked = new ConcurrentHashMap<>();
    // skills that have already rolled once, per tree
    private final Map<ResourceLocation, Set<String>> rolled = new ConcurrentHashMap<>();

    /**
     * Not serialized; it stays null until of or bind sets it, and while null markDirty sends
     * nothing.
     */
    private Player owner;

    void bind(Player owner) {
        this.owner = owner;
    }

    public Player getOwner() {
        return owner;
    }

    /** Nach JEDER Änderung — synct sofort zum Client, wenn der Besitzer ein ServerPlayer ist. */
    private void markDirty() {
        // The instanceof test fails for null and for client-side players, so only server-side
        // changes are sent.
        if (owner instanceof ServerPlayer sp) sync(sp);
    }

    public int getPoints(ResourceLocation currency) {
        return points.getOrDefault(currency, 0);
    }

    /**
     * Negative amounts subtract: with a balance of 2, adding -3 merges to -1, the entry is removed
     * and getPoints then returns 0.
     */
    public void addPoints(ResourceLocation currency, int amount) {
        if (amount == 0) return;
        points.merge(currency, amount, Integer::sum);
        if (points.get(currency) <= 0) points.remove(currency);
        markDirty();
    }

    public double getProgress(ResourceLocation currency) {
        return progress.getOrDefault(currency, 0.0);
    }

    public int getEarned(ResourceLocation currency) {
        return earned.getOrDefault(currency, 0);
    }

    /**
     * A value of zero or less removes the entry, so getEarned falls back to 0; it syncs even when
     * the value is unchanged.
     */
    public void setEarned(ResourceLocation currency, int value) {
        if (value <= 0) earned.remove(currency); else earned.put(currency, value);
        markDirty();
    }

    /**
     * Same rule as setEarned: zero or less removes the entry and getProgress returns 0.0.
     */
    public void setProgress(ResourceLocation currency, double value) {
        if (value <= 0) progress.remove(currency); else progress.put(currency, value);
        markDirty();
    }

    /**
     * Fügt Fortschritt hinzu und macht einen Punkt pro perPoint-Schritt (konstante Kosten).
     */
    public int addProgress(ResourceLocation currency, double amount, double perPoint) {
        // Fixed cost per point: with perPoint 100, stored progress 40 and amount 250, the total
        // 290 makes 2 points and leaves 90.
        return addProgress(currency, amount, n -> perPoint);
    }

    /**
     * Fügt Fortschritt hinzu und wandelt ihn in Punkte um. costOf(n) bekommt
     * die Anzahl bereits verdienter Punkte; jeder Punkt kostet mindestens 1.
     * Returns die Anzahl neu erzeugter Punkte.
     */
    public int addProgress(ResourceLocation currency, double amount,
                           IntToDoubleFunction costOf) {
        // Non-positive amounts change nothing and send no sync.
        if (amount <= 0) return 0;
        double total = getProgress(currency) + amount;
        int n = getEarned(currency);
        int made = 0;
        // Costs below 1 are raised to 1, so a zero or negative costOf cannot produce points
        // without limit.
        double need = Math.max(1.0, costOf.applyAsDouble(n));
        // The 1e-9 tolerance lets a total that falls just short through rounding still pay for a
        // point, and the 10000 cap bounds one call. With costOf(n) = 10*(n+1), earned 1, progress
        // 5 and amount 50: total 55 pays 20 (n=1) leaving 35, then 30 (n=2) leaving 5, and the
        // cost 40 stops the loop, so made is 2, earned becomes 3 and progress 5.
        while (total + 1e-9 >= need && made < 10000) {
            total -= need; made++; n++;
            need = Math.max(1.0, costOf.applyAsDouble(n));
        }
        progress.put(currency, Math.max(0.0, total));
        // earned is stored before addPoints because addPoints triggers the sync; when no point was
        // made, the else branch syncs the new progress on its own.
        if (made > 0) { earned.put(currency, n); addPoints(currency, made); }
        else markDirty();
        return made;
    }

    public boolean isUnlocked(ResourceLocation tree, String skill) {
        Set<String> s = unlocked.get(tree);
        return s != null && s.contains(skill);
    }

    public Set<String> getUnlocked(ResourceLocation tree) {
        Set<String> s = unlocked.get(tree);
        // An unknown tree gives an empty set, and the returned view cannot be changed by callers.
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }

    /** All trees and their unlocked skill ids (read-only view). */
    public Map<ResourceLocation, Set<String>> getAllUnlocked() {
        // The view is backed by the live map, so later unlocks show up through it.
        return Collections.unmodifiableMap(unlocked);
    }

    public void setUnlocked(ResourceLocation tree, String skill, boolean value) {
        // The set is created on first use; a false value for an unknown tree creates it and drops
        // it again right away.
        Set<String> s = unlocked.computeIfAbsent(tree, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        boolean changed = value ? s.add(skill) : s.remove(skill);
        if (s.isEmpty()) unlocked.remove(tree);
        // No sync when nothing changed, such as adding a skill already present or removing one
        // that is absent.
        if (changed) markDirty();
    }

    /** Whether this skill has already rolled once. */
    public boolean isRolled(ResourceLocation tree, String skill) {
        Set<String> s = rolled.get(tree);
        return s != null && s.contains(skill);
    }

    public void setRolled(ResourceLocation tree, String skill) {
        // add returns false for a skill already rolled, so repeating the call sends nothing; there
        // is no method here that clears a rolled mark.
        if (rolled.computeIfAbsent(tree, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(skill)) {
            markDirty();
        }
    }

    /** Drops all unlocks of a tree. */
    public void clearTree(ResourceLocation tree) {
        // Only unlocks go; rolled marks and currency maps for the tree stay as they are.
        if (unlocked.remove(tree) != null) markDirty();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        // Layout: compounds "points", "progress", "earned", "unlocked" and "rolled" keyed by id
        // strings, with unlocked and rolled holding string lists in set order.
        CompoundTag data = new CompoundTag();
        CompoundTag p = new CompoundTag();
        points.forEach((id, v) -> p.putInt(id.toString(), v));
        data.put("points", p);
        CompoundTag pr = new CompoundTag();
        progress.forEach((id, v) -> pr.putDouble(id.toString(), v));
        data.put("progress", pr);
        CompoundTag ea = new CompoundTag();
        earned.forEach((id, v) -> ea.putInt(id.toString(), v));
        data.put("earned", ea);
        CompoundTag u = new CompoundTag();
        unlocked.forEach((tree, set) -> {
            ListTag list = new ListTag();
            for (String s : set) list.add(StringTag.valueOf(s));
            u.put(tree.toString(), list);
        });
        data.put("unlocked", u);
        CompoundTag r = new CompoundTag();
        rolled.forEach((tree, set) -> {
            ListTag list = new ListTag();
            for (String s : set) list.add(StringTag.valueOf(s));
            r.put(tree.toString(), list);
        });
        data.put("rolled", r);
        return data;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag data) {
        // Each map is cleared before reading, so loaded data replaces the current state; a missing
        // section reads as an empty compound and just leaves that map empty.
        points.clear();
        CompoundTag p = data.getCompound("points");
        for (String k : p.getAllKeys()) {
            // Keys that do not parse as a ResourceLocation are skipped.
            ResourceLocation id = ResourceLocation.tryParse(k);
            if (id != null) points.put(id, p.getInt(k));
        }
        progress.clear();
        CompoundTag pr = data.getCompound("progress");
        for (String k : pr.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(k);
            if (id != null) progress.put(id, pr.getDouble(k));
        }
        earned.clear();
        CompoundTag ea = data.getCompound("earned");
        for (String k : ea.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(k);
            if (id != null) earned.put(id, ea.getInt(k));
        }
        unlocked.clear();
        CompoundTag u = data.getCompound("unlocked");
        for (String k : u.getAllKeys()) {
            ResourceLocation tree = ResourceLocation.tryParse(k);
            if (tree == null) continue;
            // synchronized set, same as the ones created in setUnlocked
            Set<String> set = Collections.synchronizedSet(new LinkedHashSet<>());
            // getList with TAG_STRING gives an empty list when the entry holds another tag type,
            // so that tree loads with no skills.
            for (Tag t : u.getList(k, Tag.TAG_STRING)) set.add(t.getAsString());
            unlocked.put(tree, set);
        }
        rolled.clear();
        CompoundTag r = data.getCompound("rolled");
        for (String k : r.getAllKeys()) {
            ResourceLocation tree = ResourceLocation.tryParse(k);
            if (tree == null) continue;
            Set<String> set = Collections.synchronizedSet(new LinkedHashSet<>());
            for (Tag t : r.getList(k, Tag.TAG_STRING)) set.add(t.getAsString());
            rolled.put(tree, set);
        }
    }

    /** Login/respawn/dimension/tick/clone handling. */
    public static final class Events {
        /**
         * Holds static handlers only and is never instantiated.
         */
        private Events() {}

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Binding comes before sync so later markDirty calls reach this player, then
            // SkillAPI.reapplyRewards gets the player.
            if (event.getEntity() instanceof ServerPlayer sp) {
                of(sp).bind(sp);
                sync(sp);
                SkillAPI.reapplyRewards(sp);
            }
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            // Respawn brings a new player entity, so its storage is bound again, resent and its
            // rewards handed to SkillAPI.reapplyRewards.
            if (event.getEntity() instanceof ServerPlayer sp) {
                of(sp).bind(sp);
                sync(sp);
                SkillAPI.reapplyRewards(sp);
            }
        }

        @SubscribeEvent
        public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            // Only binds and resends here; rewards are not reapplied on a dimension change.
            if (event.getEntity() instanceof ServerPlayer sp) {
                of(sp).bind(sp);
                sync(sp);
            }
        }

        /**
         * Once per second (every 20 ticks) runs the automatic checks in SkillAPI.tickAuto.
         */
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            // tickCount % 20 limits the work to once every 20 ticks per player, and the bind keeps
            // the owner set before SkillAPI.tickAuto runs.
            if (event.getEntity() instanceof ServerPlayer sp && sp.tickCount % 20 == 0) {
                of(sp).bind(sp);
                SkillAPI.tickAuto(sp);
            }
        }

        @SubscribeEvent
        public static void onClone(PlayerEvent.Clone event) {
            // Clone gives a new player entity; binding here makes the owner point at it rather
            // than staying empty.
            if (event.getEntity() instanceof ServerPlayer sp) {
                of(sp).bind(sp);
            }
        }
    }
}

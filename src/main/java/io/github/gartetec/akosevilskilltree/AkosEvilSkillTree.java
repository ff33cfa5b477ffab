package io.github.gartetec.akosevilskilltree;

import io.github.gartetec.akosevilskilltree.network.C2SUnlockSkillPayload;
import io.github.gartetec.akosevilskilltree.network.S2CSkillDataPayload;
import io.github.gartetec.akosevilskilltree.network.S2CSkillTreesPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod class NeoForge constructs: joins the player data attachment, the network payloads, the
 * skill tree loader, the {@code /skilltree} commands and the player events.
 */
@Mod(AkosEvilSkillTree.MODID)
public final class AkosEvilSkillTree {

    /** The mod id. */
    public static final String MODID = "akosevilskilltree";

    /** The mod's logger. */
    public static final Logger LOG = LoggerFactory.getLogger(MODID);

    /** Called by NeoForge with the mod event bus. */
    public AkosEvilSkillTree(IEventBus modBus) {
        SkillStorage.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, AkosEvilSkillTree::registerPayloads);
        SkillTreeManager.init();
        SkillTreeCommands.register();
        NeoForge.EVENT_BUS.register(SkillStorage.Events.class);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(S2CSkillTreesPayload.TYPE, S2CSkillTreesPayload.STREAM_CODEC, S2CSkillTreesPayload::handle);
        registrar.playToClient(S2CSkillDataPayload.TYPE, S2CSkillDataPayload.STREAM_CODEC, S2CSkillDataPayload::handle);
        registrar.playToServer(C2SUnlockSkillPayload.TYPE, C2SUnlockSkillPayload.STREAM_CODEC, C2SUnlockSkillPayload::handle);
    }
}

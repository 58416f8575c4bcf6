/*
 * Wires the mod together at load time: the constructor attaches each deferred register to the mod
 * event bus, adds the payload and data pack registry listeners, starts the game-side services and
 * lastly sets up spell selection. The equipped spell bar is computed rather than stored:
 * carriedCatalystSpells scans the inventory on each call, and only the chosen key lives in the
 * SELECTION attachment, normalized against that live list whenever it is read. Each server-bound
 * handler defers its work through enqueueWork and re-checks the sender's current state (selection,
 * vehicle or open menu) before acting, so a request that no longer matches is dropped without
 * effect.
 */
package br.com.pritenix.neoforge;

import br.com.pritenix.api.spell.EquippedCatalyst;
import br.com.pritenix.api.spell.EquippedSpellAccess;
import br.com.pritenix.api.spell.EquippedSpellBar;
import br.com.pritenix.api.spell.EquippedSpellKey;
import br.com.pritenix.dungeon.ArcanePillagerLairManager;
import br.com.pritenix.dungeon.IceWitchLairManager;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.guide.TechnologyGuideBookContent;
import br.com.pritenix.item.ArcaneWandItem;
import br.com.pritenix.item.CodebladeItem;
import br.com.pritenix.item.CrystalBraceletItem;
import br.com.pritenix.item.manadrill.ManaDrillCatalyst;
import br.com.pritenix.item.manadrill.ManaDrillContent;
import br.com.pritenix.item.manadrill.ManaDrillMasteries;
import br.com.pritenix.item.manadrill.ManaDrillRuntime;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyContentRegistries;
import br.com.pritenix.magic.BorealCrescentTrailService;
import br.com.pritenix.magic.FireballSpell;
import br.com.pritenix.magic.GliderFocusSpell;
import br.com.pritenix.magic.GliderSpellManager;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.RuptureConstellationTracker;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.magic.SelectableSpell;
import br.com.pritenix.magic.SpellSelectionStorage;
import br.com.pritenix.magic.SummonCrystalsSpell;
import br.com.pritenix.magic.VanillaToolSkillService;
import br.com.pritenix.magic.equipment.EquippedCastingAttachments;
import br.com.pritenix.neoforge.entity.BorealWitchlightLightAdapter;
import br.com.pritenix.neoforge.registry.NeoForgeAttachments;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeDataComponents;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItemGroups;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.neoforge.registry.NeoForgeMachineCapabilities;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;
import br.com.pritenix.neoforge.registry.NeoForgeRecipes;
import br.com.pritenix.neoforge.registry.NeoForgeStructures;
import br.com.pritenix.network.ArcaneStorageTerminalQueryPayload;
import br.com.pritenix.network.ArcaneStorageTerminalRecipeTransferPayload;
import br.com.pritenix.network.BorealCrescentTrailVisualPayload;
import br.com.pritenix.network.CastGliderSpellPayload;
import br.com.pritenix.network.CodebladeCastAnimationPayload;
import br.com.pritenix.network.CycleGliderSpellPayload;
import br.com.pritenix.network.CycleHeldSpellPayload;
import br.com.pritenix.network.EquippedSpellActionPayload;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;
import br.com.pritenix.network.GliderInputPayload;
import br.com.pritenix.network.ManaDrillCastPayload;
import br.com.pritenix.network.ToggleGliderFreeFlightPayload;
import br.com.pritenix.network.ToggleGliderLockPayload;
import br.com.pritenix.ritual.BossRitualDefinition;
import br.com.pritenix.ritual.BossRitualRegistries;
import br.com.pritenix.ritual.registry.RitualBlockEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * The mod's entry point: the loader constructs it with the mod event bus, and it attaches every
 * register, listener and bootstrap of the mod.
 */
@Mod("arcane_realms")
public final class PriteNixNeoForge {
    /**
     * The register calls only attach deferred registers to the bus; their entries are created
     * later, when the bus fires its registry events, so code run here must not call get() on them.
     * The service initializers and initializeSpells run after every register is attached.
     */
    public PriteNixNeoForge(IEventBus modEventBus) {
        TechnologyContentRegistries.register(modEventBus);
        NeoForgeAttachments.register(modEventBus);
        EquippedCastingAttachments.register(modEventBus);
        NeoForgeMachineCapabilities.register(modEventBus);
        NeoForgeRecipes.register(modEventBus);
        NeoForgeDataComponents.register(modEventBus);
        NeoForgeEntities.register(modEventBus);
        NeoForgeItems.register(modEventBus);
        NeoForgeBlocks.register(modEventBus);
        NeoForgeBlockEntities.register(modEventBus);
        NeoForgeStructures.register(modEventBus);
        RitualBlockEntities.register(modEventBus);
        NeoForgeMenuTypes.MENU_TYPES.register(modEventBus);
        NeoForgeItemGroups.register(modEventBus);
        ManaDrillContent.register(modEventBus);
        // Both listeners are static methods; the loader calls them when it posts
        // RegisterPayloadHandlersEvent and DataPackRegistryEvent.NewRegistry on this bus.
        modEventBus.addListener(PriteNixNeoForge::registerPayloads);
        modEventBus.addListener(PriteNixNeoForge::registerDataPackRegistries);
        ManaManager.initialize();
        TechnologyGuideBookContent.register();
        BorealWitchlightLightAdapter.initialize();
        ArcanePillagerLairManager.initialize();
        IceWitchLairManager.initialize();
        initializeSpells();
    }

    /**
     * The catalysts' spell choice is the item's selected_spell component, and the equipped spell
     * bar offers the spells of every catalyst the player carries.
     */
    private static void initializeSpells() {
        // Bridges SpellSelectionStorage to the SELECTED_SPELL data component, which is read and
        // written on the stack itself, so each catalyst stack keeps its own choice and that choice
        // travels with the item.
        SpellSelectionStorage.initialize(new SpellSelectionStorage.Access() {
            @Override
            public int selectedIndex(ItemStack stack, int fallback) {
                // A stack on which no spell was ever chosen has no component, so the caller's
                // fallback comes back unchanged; asked with fallback 0, such a stack reads 0.
                return stack.getOrDefault(NeoForgeDataComponents.SELECTED_SPELL.get(), fallback);
            }

            @Override
            public void setSelectedIndex(ItemStack stack, int index) {
                // The index is stored as given; for WandSpell it is the ordinal, so it keeps its
                // meaning only while the enum's order does.
                stack.set(NeoForgeDataComponents.SELECTED_SPELL.get(), index);
            }
        });
        // The four catalysts are registered before freeze. carriedCatalystSpells walks snapshot()
        // but sorts by key afterwards, so the order of this list does not change the order of the
        // bar.
        SelectableCatalystRegistry.registerAll(List.of(ArcaneWandItem.CATALYST, CrystalBraceletItem.CATALYST,
                CodebladeItem.CATALYST, ManaDrillCatalyst.INSTANCE));
        SelectableCatalystRegistry.freeze();
        // entries rescans the inventory on every call instead of caching, so the bar follows
        // pickups and drops without any event hooks.
        EquippedSpellAccess.initialize(new EquippedSpellAccess.Access() {
            @Override
            public List<EquippedSpellAccess.Entry> entries(Player player) {
                return carriedCatalystSpells(player);
            }

            @Override
            public EquippedSpellKey selected(Player player) {
                // The stored key may name a spell the player no longer carries, so it goes through
                // normalize together with the keys offered right now instead of being returned
                // raw.
                return EquippedSpellBar.normalize(offeredKeys(player), player.getData(EquippedCastingAttachments.SELECTION));
            }

            @Override
            public long cooldownUntil(Player player) {
                // The cooldown shown for the bar is ManaManager's cooldown for the player, not one
                // tied to the selected entry.
                return ManaManager.cooldownUntil(player);
            }
        });
        FireballSpell.initialize();
        GliderFocusSpell.initialize();
        SummonCrystalsSpell.initialize();
        BorealCrescentTrailService.initialize();
        RuptureConstellationTracker.initialize();
        ManaDrillMasteries.initialize();
        ManaDrillRuntime.initialize();
        VanillaToolSkillService.initialize();
    }

    /**
     * One entry per mastered spell of each catalyst found anywhere in the inventory, keyed by the
     * catalyst's and the mastery's ids, in key order, as EquippedSpellBar steps through them.
     */
    private static List<EquippedSpellAccess.Entry> carriedCatalystSpells(Player player) {
        List<EquippedSpellAccess.Entry> entries = new ArrayList<>();
        for (SelectableCatalyst catalyst : SelectableCatalystRegistry.snapshot()) {
            boolean carried = false;
            // Stops at the first slot that holds a matching stack, so carrying several copies of a
            // catalyst adds no duplicate entries.
            for (int slot = 0; slot < player.getInventory().getContainerSize() && !carried; slot++) {
                carried = catalyst.matches(player.getInventory().getItem(slot));
            }
            // Having carried in the condition skips a catalyst that was not found at all;
            // availableCount is asked again on each pass and takes the player, so the spells
            // offered can differ from player to player.
            for (int index = 0; carried && index < catalyst.availableCount(player); index++) {
                SelectableSpell spell = catalyst.availableAt(player, index);
                // A spell without a mastery has no id for the key's second part, so it is left off
                // the bar.
                if (spell.masterySpell() != null) {
                    // The key pairs the catalyst id with the mastery id as strings, so catalysts A
                    // and B that both offer mastery M give the distinct keys (A, M) and (B, M).
                    entries.add(new EquippedSpellAccess.Entry(
                            new EquippedSpellKey(catalyst.id().toString(), spell.masterySpell().id().toString()),
                            new EquippedCatalyst(catalyst.id()), spell));
                }
            }
        }
        // Sorting by key makes the order independent of registry and slot order, so
        // EquippedSpellBar.cycle steps through the same sequence from one call to the next.
        entries.sort(Comparator.comparing(EquippedSpellAccess.Entry::key));
        return entries;
    }

    /** Ritual definitions come from data packs (data/<namespace>/arcane_realms/boss_ritual/*.json). */
    private static void registerDataPackRegistries(DataPackRegistryEvent.NewRegistry event) {
        // Given only a codec, the registry is loaded from data packs on the server and its entries
        // are not synced to clients.
        event.dataPackRegistry(BossRitualRegistries.BOSS_RITUALS, BossRitualDefinition.CODEC);
    }

    /**
     * Same scan as carriedCatalystSpells with only the keys kept; both the read path and the
     * action handler call it, so each sees the inventory as it is at that moment.
     */
    private static List<EquippedSpellKey> offeredKeys(Player player) {
        return carriedCatalystSpells(player).stream().map(EquippedSpellAccess.Entry::key).toList();
    }

    /**
     * The action steps the equipped selection as a scroll does (by its sign; 0 only drops a
     * selection no longer offered). It applies only while the client still shows the selection
     * the server holds, so a stale request changes nothing.
     */
    private static void handleEquippedSpellAction(EquippedSpellActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Compares the normalized server selection, not the raw stored value, with what the
            // client sent; if the player scrolls twice before the first reply arrives, the second
            // request's expected key no longer matches and that request is ignored.
            if (context.player() instanceof ServerPlayer player
                    && EquippedSpellAccess.selected(player).equals(payload.expected())) {
                // Cycling starts from payload.expected, which the check above has shown to equal
                // the current selection.
                player.setData(EquippedCastingAttachments.SELECTION,
                        EquippedSpellBar.cycle(offeredKeys(player), payload.expected(), payload.action()));
                // setData alone changes only the server copy; syncData sends the new key to the
                // client through SELECTION_STREAM, so the client's next expected key matches.
                player.syncData(EquippedCastingAttachments.SELECTION);
            }
        });
    }

    /**
     * A held glider focus is stepped before any other held catalyst, as the mastery key picks the
     * glider first.
     */
    private static void handleHeldSpellCycle(CycleHeldSpellPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // values() yields MAIN_HAND before OFF_HAND, so with a glider in each hand only the
            // main-hand one is stepped.
            for (InteractionHand hand : InteractionHand.values()) {
                if (GliderSpellManager.isGlider(player.getItemInHand(hand))) {
                    GliderSpellManager.cycle(player.getItemInHand(hand), payload.direction());
                    // Returning here keeps a catalyst held in the other hand from being cycled by
                    // the same request.
                    return;
                }
            }
            // When no glider and no registered catalyst is held, heldBy is empty and the request
            // does nothing.
            SelectableCatalystRegistry.heldBy(player).ifPresent(catalyst ->
                    catalyst.cycle(catalyst.findHeld(player), payload.direction(), player));
        });
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under version "1"; client and server must register the same
        // version for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-bound handlers receive the decoded payload and the sender's context; each one
        // below defers its work through enqueueWork.
        registrar.playToServer(
                ArcaneStorageTerminalQueryPayload.ID,
                ArcaneStorageTerminalQueryPayload.CODEC,
                PriteNixNeoForge::handleTerminalQuery);
        registrar.playToServer(
                ArcaneStorageTerminalRecipeTransferPayload.ID,
                ArcaneStorageTerminalRecipeTransferPayload.CODEC,
                PriteNixNeoForge::handleTerminalRecipeTransfer);
        registrar.playToServer(EquippedSpellActionPayload.ID, EquippedSpellActionPayload.CODEC,
                PriteNixNeoForge::handleEquippedSpellAction);
        registrar.playToServer(CycleHeldSpellPayload.ID, CycleHeldSpellPayload.CODEC, PriteNixNeoForge::handleHeldSpellCycle);
        // Pilot input carries the movement axes, view angles and the jump flag, and reaches the
        // glider only when the sender is riding one.
        registrar.playToServer(GliderInputPayload.ID, GliderInputPayload.CODEC, (payload, context) -> handleGlider(context,
                (glider, player) -> glider.acceptPilotInput(player, payload.forward(), payload.sideways(),
                        payload.viewYaw(), payload.viewPitch(), payload.jumpPressed())));
        // The other glider commands carry no data besides the cycle direction, so each maps
        // straight onto one glider method that takes the glider and the sender.
        registrar.playToServer(CastGliderSpellPayload.ID, CastGliderSpellPayload.CODEC,
                (payload, context) -> handleGlider(context, ArcaneGliderEntity::requestCast));
        registrar.playToServer(CycleGliderSpellPayload.ID, CycleGliderSpellPayload.CODEC, (payload, context) -> handleGlider(context,
                (glider, player) -> glider.cycleSpell(player, payload.direction())));
        registrar.playToServer(ToggleGliderFreeFlightPayload.ID, ToggleGliderFreeFlightPayload.CODEC,
                (payload, context) -> handleGlider(context, ArcaneGliderEntity::toggleFreeFlight));
        registrar.playToServer(ToggleGliderLockPayload.ID, ToggleGliderLockPayload.CODEC,
                (payload, context) -> handleGlider(context, ArcaneGliderEntity::toggleLockOn));
        // Client-bound visuals; the client start registers their handlers.
        registrar.playToClient(BorealCrescentTrailVisualPayload.ID, BorealCrescentTrailVisualPayload.CODEC);
        registrar.playToClient(CodebladeCastAnimationPayload.ID, CodebladeCastAnimationPayload.CODEC);
        registrar.playToClient(GliderFocusCastAnimationPayload.ID, GliderFocusCastAnimationPayload.CODEC);
        registrar.playToClient(ManaDrillCastPayload.ID, ManaDrillCastPayload.CODEC);
    }

    /**
     * Glider commands act on the glider the sender rides; the glider itself checks that the sender
     * is its pilot.
     */
    private static void handleGlider(IPayloadContext context, BiConsumer<ArcaneGliderEntity, ServerPlayer> command) {
        context.enqueueWork(() -> {
            // A sender who is not mounted, or who rides anything else, is ignored without a reply.
            if (context.player() instanceof ServerPlayer player && player.getVehicle() instanceof ArcaneGliderEntity glider) {
                command.accept(glider, player);
            }
        });
    }

    /**
     * The menu checks the sender itself; the container id only makes sure the payload is for the
     * terminal the player still has open.
     */
    private static void handleTerminalQuery(ArcaneStorageTerminalQueryPayload payload, IPayloadContext context) {
        // A payload for a menu the player has since closed or replaced carries an old container
        // id, so it fails this check and is ignored.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ArcaneStorageTerminalMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.updateSearchQuery(player, payload.query());
            }
        });
    }

    /**
     * Uses the same guard as the query handler, then passes the recipe id and maxTransfer to the
     * menu as sent.
     */
    private static void handleTerminalRecipeTransfer(
            ArcaneStorageTerminalRecipeTransferPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ArcaneStorageTerminalMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.transferRecipeFromNetwork(player, payload.recipeId(), payload.maxTransfer());
            }
        });
    }
}

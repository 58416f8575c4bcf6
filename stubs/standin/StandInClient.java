// Stand-in client host: does the loader's and the game's client part. Constructs the mod's client start on the
// mod bus, posts the client registration events and registers the mod's client @EventBusSubscriber classes, joins
// a client (Minecraft) to a server player and ticks it after every server tick, passes the player's clicks, typing,
// scrolls and key presses on, and renders the HUD, block entities, entities, items, the level's custom geometry, the
// local player's first-person hands and a player's model as a frame would, returning what was drawn.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.stream.Stream;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StandInClient {
    public static final String CLIENT_CLASS = "br.com.pritenix.client.PriteNixClient";
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;
    private static final ItemModelResolver ITEM_MODELS = new ItemModelResolver();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity, BlockEntityRenderState>> RENDERERS = new HashMap<>();
    private static RegisterGuiLayersEvent guiLayers;
    private static boolean booted;

    private StandInClient() {
    }

    /** Boots the mod if needed, then constructs its client start once per JVM and posts the client events. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        IEventBus modBus = StandInHost.boot();
        constructClientStart(modBus);
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterSpecialModelRendererEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        guiLayers = modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new FMLClientSetupEvent()).runQueuedWork();
        registerClientSubscribers();
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> Minecraft.getInstance().tick());
        booted = true;
    }

    /** Joins the server as this player; a client already joined leaves first. */
    public static Minecraft connect(ServerPlayer player) {
        boot();
        disconnect();
        Minecraft minecraft = Minecraft.getInstance();
        new ClientPacketListener(minecraft, player).join();
        return minecraft;
    }

    public static void disconnect() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.leave();
        }
    }

    /** What the open screen draws this frame, with the mouse at (mouseX, mouseY). */
    public static GuiGraphicsExtractor draw(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Minecraft.getInstance().screen.extractContents(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    /** What the HUD draws this frame: every registered layer, in order. */
    public static GuiGraphicsExtractor drawHud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (GuiLayer layer : guiLayers.layers) {
            layer.render(graphics, Minecraft.getInstance().getDeltaTracker());
        }
        return graphics;
    }

    /** The key mapping a mod registered under this name, for the player to press. */
    public static KeyMapping key(String name) {
        return Minecraft.getInstance().options.keyMappings.stream().filter(key -> key.getName().equals(name))
                .findFirst().orElseThrow(() -> new IllegalStateException("No key mapping " + name));
    }

    /** Renders the level's custom geometry as a frame seen from the camera does: extract, then submit relative to
     * the camera. */
    public static List<SubmitNodeCollector.Quad> renderLevel(Vec3 camera) {
        LevelRenderState state = new LevelRenderState();
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(Minecraft.getInstance().level, new Camera(camera), state));
        SubmitNodeCollector collector = new SubmitNodeCollector();
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), collector));
        return collector.flush();
    }

    /** Clicks the open screen with the button on the text drawn last (on top) that reads label: at its centre if it
     * was centered, else at its start. */
    public static boolean click(String label, int button, boolean doubleClick) {
        List<GuiGraphicsExtractor.Text> texts = draw(0, 0).texts;
        for (int index = texts.size() - 1; index >= 0; index--) {
            GuiGraphicsExtractor.Text text = texts.get(index);
            if (text.text().equals(label)) {
                int x = text.centered() ? text.x() + Minecraft.getInstance().font.width(text.text()) / 2 : text.x() + 1;
                return Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(x, text.y() + 4, button), doubleClick);
            }
        }
        throw new IllegalStateException("The open screen draws no text " + label);
    }

    /** Turns the mouse wheel as the game's mouse handler does: with no screen open the loader's scroll event goes
     * out, and a scroll no mod cancelled moves the hotbar selection, one slot to the left for a scroll up. */
    public static void scroll(double deltaY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaY)).isCanceled()) {
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        // Any nonzero delta moves exactly one slot here. The game instead scales the delta by the
        // wheel sensitivity and accumulates fractional scrolls. In spectator mode it scrolls the
        // spectator menu or changes the flying speed instead.
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(deltaY), Inventory.SELECTION_SIZE));
        minecraft.player.connection.sendCarriedItem(inventory.getSelectedSlot());
    }

    public static void type(String text) {
        text.codePoints().forEach(codepoint -> Minecraft.getInstance().screen.charTyped(new CharacterEvent(codepoint)));
    }

    /** Renders the client's copy of the block entity at pos as a frame does: extract its state, then submit. */
    public static List<SubmitNodeCollector.Quad> renderBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = Minecraft.getInstance().level.getBlockEntity(pos);
        BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = RENDERERS.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<BlockEntity, BlockEntityRenderState> provider = BlockEntityRenderers.provider(type);
            if (provider == null) {
                throw new IllegalStateException("No renderer registered for " + type);
            }
            return provider.create(new BlockEntityRendererProvider.Context(ITEM_MODELS));
        });
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, 0.0F, Vec3.ZERO, null);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, poseStack, collector, new CameraRenderState());
        return collector.flush();
    }

    /** Renders the entity (made in the client's level) as a frame does, at the origin: extract its state, then submit. */
    public static List<SubmitNodeCollector.Quad> renderEntity(Entity entity) {
        EntityRendererProvider<Entity> provider = EntityRenderers.provider(entity.getType());
        if (provider == null) {
            throw new IllegalStateException("No renderer registered for " + entity.getType());
        }
        return submitEntity(provider.create(new EntityRendererProvider.Context(ITEM_MODELS)), entity);
    }

    private static <T extends Entity, S extends EntityRenderState> List<SubmitNodeCollector.Quad> submitEntity(
            EntityRenderer<T, S> renderer, T entity) {
        S state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 0.0F);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        return collector.flush();
    }

    /** Resolves the stack's item model and renders it at the origin, fully lit. */
    public static List<SubmitNodeCollector.Quad> renderItem(ItemStack stack, ItemDisplayContext displayContext) {
        ItemStackRenderState state = new ItemStackRenderState();
        ITEM_MODELS.updateForTopItem(state, stack, displayContext, Minecraft.getInstance().level, Minecraft.getInstance().player, 0);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        state.submit(new PoseStack(), collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        return collector.flush();
    }

    private static final ItemInHandRenderer HAND_RENDERER = StandInMixins.create(ItemInHandRenderer.class);
    /** The player model renderPlayer poses, holding the pose of the player drawn last. */
    public static final PlayerModel PLAYER_MODEL = StandInMixins.create(PlayerModel.class);

    /** Renders the local player's first-person hands as a frame does, fully lit. */
    public static List<SubmitNodeCollector.Quad> renderHands() {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        HAND_RENDERER.renderHandsWithItems(new PoseStack(), collector, Minecraft.getInstance().player, FULL_BRIGHT);
        return collector.flush();
    }

    /** Renders a player's model as a frame does, fully lit: poses PLAYER_MODEL from the player's render state, then
     * draws each arm's held item on that arm. */
    public static List<SubmitNodeCollector.Quad> renderPlayer(Player player) {
        AvatarRenderState state = new AvatarRenderState();
        // Only the id and age are set here. The game's renderer also extracts walk animation,
        // crouching, arm poses and held items from the player before the model is posed.
        state.id = player.getId();
        state.ageInTicks = player.tickCount + Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        PLAYER_MODEL.setupAnim(state);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (HumanoidArm arm : HumanoidArm.values()) {
            PoseStack poseStack = new PoseStack();
            (arm == HumanoidArm.RIGHT ? PLAYER_MODEL.rightArm : PLAYER_MODEL.leftArm).translateAndRotate(poseStack);
            ItemStack stack = player.getItemInHand(arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            HAND_RENDERER.renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    : ItemDisplayContext.THIRD_PERSON_LEFT_HAND, poseStack, collector, FULL_BRIGHT);
        }
        return collector.flush();
    }

    // The loader's annotation scan: every class of the mod annotated @EventBusSubscriber for this mod on the client
    // has its static @SubscribeEvent methods registered on the game bus.
    private static void registerClientSubscribers() {
        Class<?> modClass = StandInHost.mod().getClass();
        String modId = modClass.getAnnotation(Mod.class).value();
        String marker = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(marker)) {
                        continue;
                    }
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            modClass.getClassLoader());
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                        NeoForge.EVENT_BUS.register(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException("Could not scan the mod for event bus subscribers", exception);
        }
    }

    private static void constructClientStart(IEventBus modBus) {
        try {
            Class<?> clientClass = Class.forName(CLIENT_CLASS);
            Mod annotation = clientClass.getAnnotation(Mod.class);
            Object mod = StandInHost.mod();
            // The loader constructs any @Mod class whose dist list includes the running side,
            // whereas this stub demands that the list be exactly CLIENT.
            if (annotation == null || !List.of(annotation.dist()).equals(List.of(Dist.CLIENT))
                    || !annotation.value().equals(mod.getClass().getAnnotation(Mod.class).value())) {
                throw new IllegalStateException(CLIENT_CLASS + " is not the client @Mod class of the mod");
            }
            // Only a constructor taking just the mod bus is looked up here. The loader also
            // accepts constructors that take the ModContainer or the Dist.
            clientClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct the client start", exception);
        }
    }
}

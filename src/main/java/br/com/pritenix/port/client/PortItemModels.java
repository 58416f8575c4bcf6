package br.com.pritenix.port.client;

import br.com.pritenix.client.render.ArcaneSpecialItemRenderer;
import br.com.pritenix.port.client.event.RegisterSpecialModelRendererEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Honours the {@code items/} client item definitions of this family's
 * namespaces (core plus every addon): the file's {@code model} tree is
 * evaluated by item display context, custom_model_data flags on the item
 * stack, compass angle, {@code ArcaneSpecialItemRenderer} renderers and
 * baked {@code minecraft:special} model renderers.
 */
@EventBusSubscriber(modid = "arcane_realms", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PortItemModels {
    /**
     * Namespace of the core mod; it also acts as the prefix for addon namespaces and for the
     * dynamic_item special type checked in parse.
     */
    private static final String NAMESPACE = "arcane_realms";

    /** The family of this client: {@code arcane_realms} plus the addon ids. */
    private static boolean isFamily(String namespace) {
        // For example, arcane_realms and arcane_realms_extra match, while arcane_realmsx does not,
        // because an addon needs the underscore after the core id.
        return namespace.equals(NAMESPACE) || namespace.startsWith(NAMESPACE + "_");
    }

    /**
     * Definitions by item id, replaced as a whole on each model registration; this map's monitor
     * also guards SPECIAL_SOURCES and SPECIAL_BAKED.
     */
    private static final Map<ResourceLocation, Definition> DEFINITIONS = new HashMap<>();
    /** Global special-model-renderer extension codecs registered by addons. */
    private static final Map<ResourceLocation, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> SPECIAL_TYPES = new HashMap<>();
    /** The json of every {@code minecraft:special} item definition, by renderer key. */
    private static final Map<String, JsonObject> SPECIAL_SOURCES = new HashMap<>();
    /** Baked special renderers, built once the entity model set exists. */
    private static final Map<String, Optional<SpecialModelRenderer<?>>> SPECIAL_BAKED = new HashMap<>();
    /**
     * Set by postSpecialTypes so the registration event for SPECIAL_TYPES is posted at most once
     * per run.
     */
    private static boolean specialTypesPosted;

    private PortItemModels() {
    }

    /** The supported subset of the {@code item_model_definition} tree. */
    sealed interface Node {
    }

    /**
     * Leaf that names a single model location.
     */
    record ModelNode(ResourceLocation model) implements Node {
    }

    /**
     * Leaf drawn by a custom renderer: renderer is either a dynamic_item renderer name or an
     * "@"-prefixed key into SPECIAL_SOURCES, and base supplies transforms.
     */
    record SpecialNode(String renderer, @Nullable ResourceLocation base) implements Node {
        /**
         * The explicit base model, or null when the item's own model is used.
         */
        public @Nullable ResourceLocation base() {
            return this.base;
        }
    }

    /**
     * Switch on display context: contexts with no case resolve to fallback.
     */
    record SelectNode(Map<ItemDisplayContext, Node> cases, Node fallback) implements Node {
    }

    /**
     * Chooses onTrue when bit index of the stack's custom model data is set, and onFalse
     * otherwise.
     */
    record ConditionNode(int index, Node onTrue, Node onFalse) implements Node {
    }

    /**
     * thresholds and models are paired by position; the angle is multiplied by scale before it is
     * compared.
     */
    record CompassNode(List<Float> thresholds, List<ResourceLocation> models, float scale) implements Node {
    }

    /**
     * A parsed items/ file: item is the item id, and root is the evaluated tree.
     */
    record Definition(ResourceLocation item, Node root) {
        /** A bare model node needs no custom handling. */
        boolean plain() {
            // Only a root that is a ModelNode counts, so a select whose branches all name the same
            // model is still treated as non-plain.
            return this.root instanceof ModelNode;
        }

        /**
         * The LinkedHashSet removes duplicate locations and keeps first-seen order; a SpecialNode
         * without a base adds nothing here.
         */
        Set<ResourceLocation> models() {
            var models = new LinkedHashSet<ResourceLocation>();
            collect(this.root, models);
            return models;
        }

        /**
         * The switch is exhaustive over the sealed Node interface, so adding a new record type
         * forces a new case here.
         */
        private static void collect(Node node, Set<ResourceLocation> models) {
            switch (node) {
                case ModelNode model -> models.add(model.model());
                case SpecialNode special -> {
                    if (special.base() != null) {
                        models.add(special.base());
                    }
                }
                case SelectNode select -> {
                    select.cases().values().forEach(child -> collect(child, models));
                    collect(select.fallback(), models);
                }
                case ConditionNode condition -> {
                    collect(condition.onTrue(), models);
                    collect(condition.onFalse(), models);
                }
                case CompassNode compass -> models.addAll(compass.models());
            }
        }
    }

    /**
     * Returns null when nothing usable remains, such as an unknown type or an unsupported property
     * with no fallback, so callers drop that branch. Every non-dynamic special found is added to
     * specials under its key.
     */
    private static @Nullable Node parse(ResourceLocation item, JsonObject model, Map<String, JsonObject> specials) {
        switch (model.get("type").getAsString()) {
            case "minecraft:model":
                return new ModelNode(ResourceLocation.parse(model.get("model").getAsString()));
            case "minecraft:special": {
                var special = model.getAsJsonObject("model");
                String renderer;
                // A dynamic_item special names one of the hand-written renderers, which
                // DynamicItemRenderer passes to ArcaneSpecialItemRenderer.
                if (special.get("type").getAsString().equals(NAMESPACE + ":dynamic_item")) {
                    renderer = special.get("renderer").getAsString();
                } else {
                    // The key is "@" plus the special's JSON text, so identical special objects
                    // share one key, one source and one baked renderer.
                    renderer = "@" + special;
                    specials.put(renderer, special);
                }
                var base = model.has("base") ? ResourceLocation.parse(model.get("base").getAsString()) : null;
                return new SpecialNode(renderer, base);
            }
            case "minecraft:select": {
                // The fallback is parsed first so that it can stand in for the whole select when
                // the property is not display_context.
                var fallback = model.has("fallback") ? parse(item, model.getAsJsonObject("fallback"), specials) : null;
                if (!model.get("property").getAsString().equals("minecraft:display_context")) {
                    // A select over another property is not evaluated; its
                    // fallback stands in.
                    return fallback;
                }
                // EnumMap keeps one node per context; when several cases name the same context,
                // the later case overwrites the earlier one.
                var cases = new EnumMap<ItemDisplayContext, Node>(ItemDisplayContext.class);
                for (var entry : model.getAsJsonArray("cases")) {
                    var branch = entry.getAsJsonObject();
                    var target = parse(item, branch.getAsJsonObject("model"), specials);
                    if (target == null) {
                        continue;
                    }
                    // "when" may be a single context name or an array of names, so both shapes are
                    // gathered into one list.
                    var when = branch.get("when");
                    var contexts = new ArrayList<JsonElement>();
                    if (when.isJsonArray()) {
                        when.getAsJsonArray().forEach(contexts::add);
                    } else {
                        contexts.add(when);
                    }
                    for (var context : contexts) {
                        // Names that match no ItemDisplayContext resolve to null and are skipped.
                        var displayContext = context(context.getAsString());
                        if (displayContext != null) {
                            cases.put(displayContext, target);
                        }
                    }
                }
                // Without a fallback the select falls back to the item's own model, so
                // arcane_realms:staff becomes arcane_realms:item/staff.
                return new SelectNode(cases, fallback != null ? fallback : new ModelNode(item.withPrefix("item/")));
            }
            case "minecraft:condition": {
                var onTrue = parse(item, model.getAsJsonObject("on_true"), specials);
                var onFalse = parse(item, model.getAsJsonObject("on_false"), specials);
                // Either branch may already be null here, so a non-custom_model_data condition can
                // itself return null.
                if (!model.get("property").getAsString().equals("minecraft:custom_model_data")) {
                    // Conditions over other properties are taken as false.
                    return onFalse;
                }
                // A missing index defaults to bit 0.
                int index = model.has("index") ? model.get("index").getAsInt() : 0;
                // A condition survives only when both branches parsed; otherwise it collapses into
                // whichever branch exists, or null when neither does.
                return onTrue != null && onFalse != null ? new ConditionNode(index, onTrue, onFalse)
                        : onTrue != null ? onTrue : onFalse;
            }
            case "minecraft:range_dispatch": {
                // Compass dispatches choose their model by the compass angle.
                if (model.get("property").getAsString().equals("minecraft:compass")) {
                    var thresholds = new ArrayList<Float>();
                    var models = new ArrayList<ResourceLocation>();
                    for (var entry : model.getAsJsonArray("entries")) {
                        var branch = entry.getAsJsonObject();
                        thresholds.add(branch.get("threshold").getAsFloat());
                        // Each entry's model is read through its "model" string directly, so
                        // entries are expected to be plain model nodes.
                        models.add(ResourceLocation.parse(branch.getAsJsonObject("model").get("model").getAsString()));
                    }
                    // A missing scale leaves the angle unchanged.
                    float scale = model.has("scale") ? model.get("scale").getAsFloat() : 1f;
                    return new CompassNode(thresholds, models, scale);
                }
                // Other range dispatches use their fallback.
                return model.has("fallback") ? parse(item, model.getAsJsonObject("fallback"), specials) : null;
            }
            default:
                // Unknown node types yield null, which drops them from the enclosing tree.
                return null;
        }
    }

    /**
     * Linear search over the serialized names; null means the name is not a display context.
     */
    private static @Nullable ItemDisplayContext context(String name) {
        for (var context : ItemDisplayContext.values()) {
            if (context.getSerializedName().equals(name)) {
                return context;
            }
        }
        return null;
    }

    private static boolean flag(ItemStack stack, int index) {
        var data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // Only bits 0 to 30 are tested, so bit 31 and negative indexes read as unset. For example,
        // value 5 (binary 101) gives true for index 2 and false for index 1.
        return data != null && index >= 0 && index < 31 && (data.value() & (1 << index)) != 0;
    }

    /** Evaluates selects and conditions down to the tree's model or special. */
    static Node leaf(Node node, ItemStack stack, ItemDisplayContext context, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        // Recursion continues until a ModelNode or SpecialNode remains; a compass resolves to a
        // ModelNode holding the model chosen for this stack.
        return switch (node) {
            case SelectNode select ->
                    leaf(select.cases().getOrDefault(context, select.fallback()), stack, context, level, entity, seed);
            case ConditionNode condition -> leaf(
                    flag(stack, condition.index()) ? condition.onTrue() : condition.onFalse(),
                    stack, context, level, entity, seed);
            // The compass has to be evaluated per stack, because the chosen model depends on the
            // level, the entity and the lodestone target.
            case CompassNode compass -> new ModelNode(compassModel(compass, stack, level, entity, seed));
            default -> node;
        };
    }

    /**
     * A shared angle function whose target is each stack's lodestone position.
     */
    private static final CompassItemPropertyFunction COMPASS_ANGLE = new CompassItemPropertyFunction(PortItemModels::lodestone);

    private static ResourceLocation compassModel(CompassNode compass, ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        float value = COMPASS_ANGLE.unclampedCall(stack, level, entity, seed) * compass.scale();
        int chosen = 0;
        // The last entry whose threshold is at or below the value wins, and index 0 is chosen when
        // none is reached. For thresholds 0, 0.25 and 0.5 with scale 1, a value of 0.3 chooses
        // index 1.
        for (int i = 0; i < compass.thresholds().size(); i++) {
            if (value >= compass.thresholds().get(i)) {
                chosen = i;
            }
        }
        return compass.models().get(chosen);
    }

    /**
     * Uses only the stack's lodestone tracker and returns null when there is no tracker or no
     * target; the level and entity arguments are ignored.
     */
    private static @Nullable GlobalPos lodestone(ClientLevel level, ItemStack stack, net.minecraft.world.entity.Entity entity) {
        var tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        return tracker != null ? tracker.target().orElse(null) : null;
    }

    @SubscribeEvent
    static void registerAdditional(ModelEvent.RegisterAdditional event) {
        // Definitions and special sources are built in local maps first and then swapped in under
        // the lock, so the renderer never sees a half-loaded set.
        var specials = new HashMap<String, JsonObject>();
        var loaded = load(Minecraft.getInstance().getResourceManager(), specials);
        synchronized (DEFINITIONS) {
            DEFINITIONS.clear();
            DEFINITIONS.putAll(loaded);
            SPECIAL_SOURCES.clear();
            SPECIAL_SOURCES.putAll(specials);
            // Baked special renderers are cleared so that the next draw rebakes them from the
            // reloaded sources.
            SPECIAL_BAKED.clear();
        }
        for (var definition : loaded.values()) {
            // Every model the tree can select is baked standalone.
            for (var model : definition.models()) {
                // Standalone registration makes each reachable model present in the baking result,
                // where modifyBakingResult looks it up.
                event.register(ModelResourceLocation.standalone(model));
            }
        }
    }

    @SubscribeEvent
    static void modifyBakingResult(ModelEvent.ModifyBakingResult event) {
        var models = event.getModels();
        // The missing-model variant is only the last resort for the wrapped base model.
        var missing = models.get(ModelBakery.MISSING_MODEL_VARIANT);
        synchronized (DEFINITIONS) {
            for (var definition : DEFINITIONS.values()) {
                var key = ModelResourceLocation.inventory(definition.item());
                var baked = new HashMap<ResourceLocation, BakedModel>();
                for (var model : definition.models()) {
                    // Locations that were not baked are left out of the map; DefinitionModel.baked
                    // then serves the base model for them.
                    var found = models.get(ModelResourceLocation.standalone(model));
                    // The item's own automatic model may only be baked under
                    // its inventory key.
                    if (found == null && model.equals(definition.item().withPrefix("item/"))) {
                        found = models.get(key);
                    }
                    if (found != null) {
                        baked.put(model, found);
                    }
                }
                var own = models.get(key);
                var guiModel = baked.get(guiModelOf(definition));
                // The base is the item's inventory model, else the model the tree picks for the
                // GUI context, else the missing model; a definition with none of these is skipped.
                var base = own != null ? own : guiModel != null ? guiModel : missing;
                if (base == null) {
                    continue;
                }
                // The inventory key is replaced, so the item's normal model lookup now reaches the
                // definition's overrides.
                models.put(key, new DefinitionModel(base, definition, baked, base));
            }
        }
    }

    private static @Nullable ResourceLocation guiModelOf(Definition definition) {
        // Evaluated on the empty stack with no level or entity, so the GUI branch of a select is
        // taken, and a condition whose bit is unset on the empty stack takes onFalse.
        var leaf = leaf(definition.root(), ItemStack.EMPTY, ItemDisplayContext.GUI, null, null, 0);
        return leaf instanceof ModelNode model ? model.model()
                : leaf instanceof SpecialNode special ? special.base() : null;
    }

    @SubscribeEvent
    static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // One extension instance is shared by every registered item, so all of them use the same
        // renderer.
        var extensions = new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first request, using the entity model set present
                // at that time.
                if (this.renderer == null) {
                    var minecraft = Minecraft.getInstance();
                    this.renderer = new DynamicItemRenderer(minecraft.getEntityModels());
                }
                return this.renderer;
            }
        };
        // Core's hand-written special renderers plus the addon items whose
        // definitions use a minecraft:special model.
        var drawn = new LinkedHashSet<Item>();
        // Core items are found by the renderer kinds: each kind's serialized name is taken as an
        // item path in the core namespace.
        for (var kind : ArcaneSpecialItemRenderer.RendererKind.values()) {
            var id = ResourceLocation.fromNamespaceAndPath(NAMESPACE, kind.getSerializedName());
            BuiltInRegistries.ITEM.getOptional(id).ifPresent(drawn::add);
        }
        for (var mod : LoadingModList.get().getMods()) {
            var namespace = mod.getModId();
            // Only the addon namespaces are scanned; core's items are listed above.
            if (!isFamily(namespace) || namespace.equals(NAMESPACE)) {
                continue;
            }
            // The items folder is read from the mod file itself rather than through the resource
            // manager.
            var folder = mod.getOwningFile().getFile().findResource("assets", namespace, "items");
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (var files = Files.list(folder)) {
                for (var file : (Iterable<Path>) files::iterator) {
                    var name = file.getFileName().toString();
                    if (!name.endsWith(".json")) {
                        continue;
                    }
                    // The file is parsed and written back to text before the search, so the match
                    // does not depend on the file's spacing; the string may appear anywhere in the
                    // file.
                    try (var reader = Files.newBufferedReader(file)) {
                        if (JsonParser.parseReader(reader).toString()
                                .contains("\"minecraft:special\"")) {
                            // Cutting five characters strips ".json", so a file named wand.json
                            // maps to item namespace:wand; ids that are not registered are
                            // skipped.
                            var id = ResourceLocation.fromNamespaceAndPath(namespace,
                                    name.substring(0, name.length() - 5));
                            BuiltInRegistries.ITEM.getOptional(id).ifPresent(drawn::add);
                        }
                    }
                }
            } catch (IOException exception) {
                // Any I/O failure while listing or reading aborts client extension registration.
                throw new IllegalStateException("Unreadable item model definitions of " + namespace, exception);
            }
        }
        for (var item : drawn) {
            event.registerItem(extensions, item);
        }
        // The addons' special-renderer types are registered once.
        postSpecialTypes();
    }

    /**
     * Synchronized together with the flag, so a second call, even a concurrent one, does not post
     * the event again.
     */
    private static synchronized void postSpecialTypes() {
        if (specialTypesPosted) {
            return;
        }
        specialTypesPosted = true;
        ModLoader.postEvent(new RegisterSpecialModelRendererEvent(SPECIAL_TYPES));
    }

    private static Map<ResourceLocation, Definition> load(ResourceManager resources, Map<String, JsonObject> specials) {
        var definitions = new HashMap<ResourceLocation, Definition>();
        // Only .json files under items/ in family namespaces are listed.
        var files = resources.listResources("items", path -> isFamily(path.getNamespace()) && path.getPath().endsWith(".json"));
        files.forEach((path, resource) -> {
            // arcane_realms:items/staff.json becomes the item id arcane_realms:staff.
            var itemPath = path.getPath().substring("items/".length(), path.getPath().length() - ".json".length());
            var item = ResourceLocation.fromNamespaceAndPath(path.getNamespace(), itemPath);
            try (var reader = resource.openAsReader()) {
                var model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
                var root = parse(item, model, specials);
                if (root == null) {
                    return;
                }
                var definition = new Definition(item, root);
                // Bare model definitions stay with the automatic item model
                // loading.
                if (!definition.plain()) {
                    definitions.put(item, definition);
                }
            } catch (Exception exception) {
                // Any parse failure or missing field in one file fails the whole load and names
                // the path of that file.
                throw new IllegalStateException("Invalid item model definition " + path, exception);
            }
        });
        return definitions;
    }

    /** Bakes (once, after the entity model set exists) a special renderer. */
    @SuppressWarnings("unchecked")
    private static @Nullable SpecialModelRenderer<?> special(String key) {
        // Holding the DEFINITIONS lock keeps this in step with the map swap in registerAdditional.
        synchronized (DEFINITIONS) {
            // The result is cached as an Optional, so an unknown key or a bake that returns null
            // is stored as empty and not retried.
            return SPECIAL_BAKED.computeIfAbsent(key, ignored -> {
                var source = SPECIAL_SOURCES.get(key);
                if (source == null) {
                    return Optional.empty();
                }
                // The source's type selects the codec registered in SPECIAL_TYPES; an unregistered
                // type fails at the first draw rather than at load.
                var type = ResourceLocation.parse(source.get("type").getAsString());
                var codec = SPECIAL_TYPES.get(type);
                if (codec == null) {
                    throw new IllegalStateException("Unknown special model renderer type " + type);
                }
                var unbaked = codec.codec().parse(JsonOps.INSTANCE, source)
                        .getOrThrow(message -> new IllegalStateException("Invalid special model renderer " + source + ": " + message));
                var models = Minecraft.getInstance().getEntityModels();
                // Baking runs at draw time, so the entity model set is the one the client holds
                // then.
                return Optional.ofNullable(unbaked.bake(() -> models));
            }).orElse(null);
        }
    }

    /**
     * The type parameter ties the argument taken from the stack to the same renderer's submit
     * call.
     */
    private static <T> void drawSpecial(SpecialModelRenderer<T> renderer, ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        var collector = new SubmitNodeCollector(buffers);
        // The collector gathers what the renderer submits, and flush writes it into the buffers
        // after submit returns.
        renderer.submit(renderer.extractArgument(stack), poseStack, collector, light, overlay, stack.hasFoil(), 0);
        collector.flush();
    }

    /**
     * The item's baked model with overrides that resolve the definition's
     * tree per stack.
     */
    private static final class DefinitionModel extends BakedModelWrapper<BakedModel> {
        /**
         * Wraps the inventory model: the wrapped model and fallback are the same base passed by
         * modifyBakingResult.
         */
        private final Definition definition;
        private final Map<ResourceLocation, BakedModel> baked;
        private final BakedModel fallback;
        private final ItemOverrides overrides;

        DefinitionModel(BakedModel base, Definition definition, Map<ResourceLocation, BakedModel> baked, BakedModel fallback) {
            super(base);
            this.definition = definition;
            this.baked = baked;
            this.fallback = fallback;
            // Each resolve builds a new StackModel, so per-stack state is never shared between
            // stacks.
            this.overrides = new ItemOverrides() {
                @Override
                public @Nullable BakedModel resolve(BakedModel model, ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
                    return new StackModel(DefinitionModel.this, stack, level, entity, seed);
                }
            };
        }

        @Override
        public ItemOverrides getOverrides() {
            return this.overrides;
        }

        /**
         * A null location or one that was not baked resolves to the fallback model.
         */
        BakedModel baked(@Nullable ResourceLocation model) {
            var found = model == null ? null : this.baked.get(model);
            return found != null ? found : this.fallback;
        }
    }

    /** The per-stack resolution of a {@link DefinitionModel} override. */
    private static final class StackModel extends BakedModelWrapper<BakedModel> {
        /**
         * Keeps the arguments of resolve so that applyTransform can evaluate the tree again for
         * whatever context is actually being drawn.
         */
        private final DefinitionModel definition;
        private final ItemStack stack;
        private final @Nullable ClientLevel level;
        private final @Nullable LivingEntity entity;
        private final int seed;
        /**
         * Set by applyTransform and read by isCustomRenderer, so it reflects the most recent
         * context this instance was transformed for.
         */
        private boolean custom;

        StackModel(DefinitionModel definition, ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
            // The wrapped model is the one the tree picks for the GUI context; it serves calls
            // made before any applyTransform.
            super(definition.baked(modelOf(definition, stack, ItemDisplayContext.GUI, level, entity, seed)));
            this.definition = definition;
            this.stack = stack;
            this.level = level;
            this.entity = entity;
            this.seed = seed;
        }

        /**
         * A special with no base maps to the item's own item/ model.
         */
        private static @Nullable ResourceLocation modelOf(DefinitionModel definition, ItemStack stack, ItemDisplayContext context, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
            var leaf = PortItemModels.leaf(definition.definition.root(), stack, context, level, entity, seed);
            return leaf instanceof ModelNode model ? model.model()
                    : leaf instanceof SpecialNode special
                    ? special.base() != null ? special.base() : definition.definition.item().withPrefix("item/") : null;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
            // The leaf is evaluated per context, so, for example, a select can give a plain model
            // in hand and a custom renderer in the GUI.
            var leaf = PortItemModels.leaf(this.definition.definition.root(), this.stack, context, this.level, this.entity, this.seed);
            if (leaf instanceof SpecialNode special) {
                // The base model supplies the transforms; the custom renderer
                // draws the item.
                var base = special.base() != null ? special.base() : this.definition.definition.item().withPrefix("item/");
                this.definition.baked(base).applyTransform(context, poseStack, leftHand);
                // Returning this with custom set makes the item draw through the client extension
                // renderer; the base model only adjusts the pose stack.
                this.custom = true;
                return this;
            }
            // For a plain leaf the chosen baked model's own applyTransform result is returned, so
            // that model's quads are drawn.
            this.custom = false;
            return this.definition.baked(leaf instanceof ModelNode model ? model.model() : null)
                    .applyTransform(context, poseStack, leftHand);
        }

        @Override
        public boolean isCustomRenderer() {
            return this.custom;
        }
    }

    /** The client extension's renderer honouring the selected leaf. */
    private static final class DynamicItemRenderer extends BlockEntityWithoutLevelRenderer {
        /**
         * The renderer uses the current client's block entity dispatcher and the entity models
         * given at construction.
         */
        DynamicItemRenderer(net.minecraft.client.model.geom.EntityModelSet models) {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), models);
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
            Definition definition;
            synchronized (DEFINITIONS) {
                // The lookup is taken under the lock because registerAdditional may be replacing
                // the map.
                definition = DEFINITIONS.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
            if (definition == null) {
                return;
            }
            // No entity is passed and the seed is 0 here, so a compass leaf resolves differently
            // than it does in StackModel; only the display context and stack take part.
            var leaf = PortItemModels.leaf(definition.root(), stack, context, Minecraft.getInstance().level, null, 0);
            if (leaf instanceof SpecialNode special) {
                // Keys that begin with "@" point to minecraft:special sources; any other key is a
                // dynamic_item renderer name passed to ArcaneSpecialItemRenderer.
                if (special.renderer().startsWith("@")) {
                    var baked = special(special.renderer());
                    if (baked != null) {
                        PortItemModels.drawSpecial(baked, stack, poseStack, buffers, light, overlay);
                    }
                } else {
                    ArcaneSpecialItemRenderer.render(special.renderer(), stack, context, poseStack, buffers, light, overlay);
                }
                return;
            }
            // Plain leaves are covered by the automatic item model baking.
        }
    }
}

// Stand-in for the game's Item: an item kind with its default components, stack size and use hooks; only members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    protected static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage");
    protected static final Identifier BASE_ATTACK_SPEED_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_speed");

    private final ResourceKey<Item> id;
    private final boolean blockDescriptionPrefix;
    private final int maxStackSize;
    private final EntityType<?> spawnEggType;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.id = properties.id;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
        this.maxStackSize = properties.maxStackSize;
        this.spawnEggType = properties.spawnEggType;
        this.components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    // No item of this mod asks for other flags than the default ones.
    public FeatureFlagSet requiredFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    EntityType<?> spawnEggType() {
        return spawnEggType;
    }

    // Default component value, or null when the item has none.
    Object defaultComponent(DataComponentType<?> type) {
        return components.get(type);
    }

    // "item.<namespace>.<path>", or "block.<namespace>.<path>" for block items that take the block's name.
    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        if (key == null) {
            return "item.unregistered";
        }
        return (blockDescriptionPrefix ? "block." : "item.") + key.getNamespace() + "." + key.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Always PASS here; the game's item first starts consuming for a consumable component and
        // swaps gear for an equippable one.
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public void onCraftedBy(ItemStack stack, Player player) {
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    // Ray from the player's eyes along the look direction, as far as a player reaches blocks (4.5 by default).
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        // The reach is fixed here; the game uses the player's block interaction range attribute,
        // which can differ from 4.5.
        Vec3 end = eye.add(player.getLookAngle().scale(4.5));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : getClass().getSimpleName();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    // Rarity, fire resistance and enchantability are accepted but nothing in this stand-in reads them.
    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;
        private int maxStackSize = 64;
        private EntityType<?> spawnEggType;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties enchantable(int enchantmentValue) {
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        // A pickaxe mines blocks tagged minecraft:mineable/pickaxe unless the material's tier is too low.
        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            TagKey<Block> mineable = TagKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("minecraft", "mineable/pickaxe"));
            // Only the tool component is set, and attackDamage and attackSpeed are ignored; the
            // game's pickaxe properties also add attack attribute modifiers, enchantability and
            // repair items.
            return component(DataComponents.TOOL,
                    new Tool(material.incorrectBlocksForDrops(), mineable, material.speed()));
        }
    }
}

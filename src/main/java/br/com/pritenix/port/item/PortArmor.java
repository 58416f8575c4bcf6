/*
 * Builds armor materials from per-piece defense values and keeps side tables: the texture asset
 * per material value, and the material and piece type per item properties object. A material is
 * built first, then passed to humanoidArmor while setting up item properties, and the armor item
 * later reads both back with materialOf and pieceOf, which throw if nothing was recorded. The rest
 * derives a piece's attribute modifiers, texture paths from an asset, and the equip slot of an
 * armor stack.
 */
package br.com.pritenix.port.item;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * Port shim for armor. Builds armor materials from per-piece defense values and a single texture
 * asset, and remembers the material and piece type each item's properties were built for.
 */
public final class PortArmor {
    /**
     * Weak keys let an entry go once its properties object is otherwise unreachable; this map and
     * MATERIALS are both read and written only while holding the lock on PIECES.
     */
    private static final Map<Item.Properties, ArmorItem.Type> PIECES = new WeakHashMap<>();
    private static final Map<Item.Properties, Holder<ArmorMaterial>> MATERIALS = new WeakHashMap<>();
    // Keyed by the identity of the material value, not by its holder.
    private static final Map<ArmorMaterial, ResourceLocation> ASSETS = new IdentityHashMap<>();

    private PortArmor() {
    }

    /**
     * Same as the full overload, with the iron armor equip sound filled in.
     */
    public static Holder<ArmorMaterial> material(
        int helmet,
        int chestplate,
        int leggings,
        int boots,
        int body,
        int enchantmentValue,
        float toughness,
        float knockbackResistance,
        ResourceLocation asset) {
        return material(
            helmet,
            chestplate,
            leggings,
            boots,
            body,
            enchantmentValue,
            SoundEvents.ARMOR_EQUIP_IRON,
            toughness,
            knockbackResistance,
            asset);
    }

    public static Holder<ArmorMaterial> material(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        float toughness,
        float knockbackResistance,
        ResourceLocation asset) {
        // Types missing from the map get defense 0; for example, a map holding only CHESTPLATE=6
        // gives 6 for the chestplate and 0 for helmet, leggings, boots and body.
        return material(
            defense.getOrDefault(ArmorItem.Type.HELMET, 0),
            defense.getOrDefault(ArmorItem.Type.CHESTPLATE, 0),
            defense.getOrDefault(ArmorItem.Type.LEGGINGS, 0),
            defense.getOrDefault(ArmorItem.Type.BOOTS, 0),
            defense.getOrDefault(ArmorItem.Type.BODY, 0),
            enchantmentValue,
            equipSound,
            toughness,
            knockbackResistance,
            asset);
    }

    public static Holder<ArmorMaterial> material(
        int helmet,
        int chestplate,
        int leggings,
        int boots,
        int body,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        float toughness,
        float knockbackResistance,
        ResourceLocation asset) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.BODY, body);
        return remember(defense, enchantmentValue, equipSound, toughness, knockbackResistance, asset);
    }

    private static Holder<ArmorMaterial> remember(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        float toughness,
        float knockbackResistance,
        ResourceLocation asset) {
        // Each call makes a new material value and ASSETS is keyed by identity, so two calls with
        // equal arguments give two separate entries; assetOf finds a value only when handed a
        // holder around the exact value built here.
        Holder<ArmorMaterial> material = create(defense, enchantmentValue, equipSound, toughness, knockbackResistance, asset);
        synchronized (ASSETS) {
            ASSETS.put(material.value(), asset);
        }
        return material;
    }

    /** The texture asset a material was built with, or <code>null</code> for other materials. */
    @Nullable
    public static ResourceLocation assetOf(Holder<ArmorMaterial> material) {
        synchronized (ASSETS) {
            return ASSETS.get(material.value());
        }
    }

    private static Holder<ArmorMaterial> create(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        float toughness,
        float knockbackResistance,
        ResourceLocation asset) {
        // The repair ingredient is always empty, and the material has a single texture layer built
        // from the asset.
        return Holder.direct(new ArmorMaterial(
            defense,
            enchantmentValue,
            equipSound,
            () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(asset)),
            toughness,
            knockbackResistance));
    }

    /**
     * The armor, toughness and, when positive, knockback resistance modifiers a piece of the given
     * material and type grants in its slot.
     */
    public static ItemAttributeModifiers attributes(Holder<ArmorMaterial> material, ArmorItem.Type type) {
        ArmorMaterial value = material.value();
        // Each modifier applies only in the slot group of the piece's own slot, so a helmet's
        // values count only while it is worn on the head.
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        // All modifiers of a piece share one id per type, for example minecraft:armor.helmet for a
        // helmet's armor and toughness; they do not collide because each targets a different
        // attribute.
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
            .add(
                Attributes.ARMOR,
                new AttributeModifier(id, value.getDefense(type), AttributeModifier.Operation.ADD_VALUE),
                group)
            .add(
                Attributes.ARMOR_TOUGHNESS,
                new AttributeModifier(id, value.toughness(), AttributeModifier.Operation.ADD_VALUE),
                group);
        // Zero or negative knockback resistance adds no modifier, while armor and toughness are
        // added even when zero.
        if (value.knockbackResistance() > 0.0F) {
            builder.add(
                Attributes.KNOCKBACK_RESISTANCE,
                new AttributeModifier(id, value.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE),
                group);
        }
        return builder.build();
    }

    /** Properties for a humanoid armor piece: unstackable, with the material's modifiers. */
    public static Item.Properties humanoidArmor(Item.Properties properties, Holder<ArmorMaterial> material, ArmorItem.Type type) {
        // The material is recorded under the properties object passed in and the piece type under
        // the object the chain returns, so materialOf and pieceOf must later be given that same
        // object, as PortArmorItem's constructor does.
        synchronized (PIECES) {
            MATERIALS.put(properties, material);
        }
        return piece(properties.stacksTo(1).attributes(attributes(material, type)), type);
    }

    public static Holder<ArmorMaterial> materialOf(Item.Properties properties) {
        synchronized (PIECES) {
            Holder<ArmorMaterial> material = MATERIALS.get(properties);
            // A missing entry means these properties never went through humanoidArmor, or are a
            // different object from the one recorded there.
            if (material == null) {
                throw new IllegalStateException("Armor properties were not made by humanoidArmor");
            }
            return material;
        }
    }

    /**
     * Records only the piece type, so pieceOf works for properties prepared here even when no
     * material was recorded for them.
     */
    public static Item.Properties piece(Item.Properties properties, ArmorItem.Type type) {
        synchronized (PIECES) {
            PIECES.put(properties, type);
        }
        return properties;
    }

    public static ArmorItem.Type pieceOf(Item.Properties properties) {
        synchronized (PIECES) {
            ArmorItem.Type type = PIECES.get(properties);
            if (type == null) {
                throw new IllegalStateException("Armor properties were not made by an armor material");
            }
            return type;
        }
    }

    /**
     * The equipment texture path of an asset for a layer folder, in the asset's own namespace.
     */
    public static ResourceLocation texture(ResourceLocation asset, String layer) {
        // The asset's path becomes the file name under the layer folder: asset
        // arcane_realms:mythril with layer humanoid gives
        // arcane_realms:textures/entity/equipment/humanoid/mythril.png.
        return asset.withPath(path -> "textures/entity/equipment/" + layer + "/" + path + ".png");
    }

    /**
     * A worn piece's equip slot, or <code>null</code> when the item is not armor.
     */
    @Nullable
    public static Equippable equippable(ItemStack stack) {
        // The slot comes from the ArmorItem itself, so any ArmorItem qualifies, not only items
        // built through this class.
        return stack.getItem() instanceof ArmorItem armor ? new Equippable(armor.getEquipmentSlot()) : null;
    }

    public record Equippable(EquipmentSlot slot) {
    }
}

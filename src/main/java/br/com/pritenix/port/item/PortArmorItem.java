package br.com.pritenix.port.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An {@link ArmorItem} whose worn texture follows the asset its {@link ArmorMaterial} was built
 * with through {@link PortArmor}.
 */
public class PortArmorItem extends ArmorItem {
    /**
     * Throws IllegalStateException when the properties have no recorded material (humanoidArmor)
     * or piece type (piece).
     */
    public PortArmorItem(Item.Properties properties) {
        // Both the material and the piece type are looked up from the properties.
        super(PortArmor.materialOf(properties), PortArmor.pieceOf(properties), properties);
    }

    @Override
    public ResourceLocation getArmorTexture(
        ItemStack stack,
        Entity entity,
        EquipmentSlot slot,
        ArmorMaterial.Layer layer,
        boolean innerModel) {
        // Materials not built through PortArmor keep the default texture.
        ResourceLocation asset = PortArmor.assetOf(getMaterial());
        // A null asset means the material was not built through PortArmor.
        if (asset == null) {
            return super.getArmorTexture(stack, entity, slot, layer, innerModel);
        }
        // Leggings use the humanoid_leggings folder and every other piece uses humanoid. Slot,
        // layer and innerModel do not change the choice.
        return PortArmor.texture(asset, getType() == ArmorItem.Type.LEGGINGS ? "humanoid_leggings" : "humanoid");
    }
}

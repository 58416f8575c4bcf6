// Stand-in for the game's ItemInHandRenderer: draws the local player's first-person hands, each held item placed at
// its side of the view (an empty hand draws nothing: the arm's skin is art), and the items a player model holds.
// It is made with the mod's mixins applied (standin.StandInMixins), whose HEAD handlers renderItem runs first.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import standin.StandInMixins;

public class ItemInHandRenderer {
    private final ItemModelResolver itemModels = new ItemModelResolver();

    public void renderHandsWithItems(PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            renderArmWithItem(player, hand, player.getItemInHand(hand), poseStack, collector, light);
        }
    }

    private void renderArmWithItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack, PoseStack poseStack,
            SubmitNodeCollector collector, int light) {
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        poseStack.pushPose();
        // The game's rest offset, but the game adds equip, swing and bob movement on top.
        poseStack.translate(right ? 0.56F : -0.56F, -0.52F, -0.72F);
        renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                poseStack, collector, light);
        poseStack.popPose();
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            SubmitNodeCollector collector, int light) {
        if (StandInMixins.head(ItemInHandRenderer.class, this, "renderItem", entity, stack, displayContext, poseStack, collector, light)) {
            return;
        }
        ItemStackRenderState state = new ItemStackRenderState();
        itemModels.updateForTopItem(state, stack, displayContext, entity.level(), entity, 0);
        state.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
    }
}

/*
 * Draws an arcane workbench's contents as floating, spinning item holograms above and in front of
 * the block. extractRenderState copies the block entity's facing, an animation clock, a
 * craft-pulse fraction and item render states for nine ingredient slots and one result into an
 * ArcaneWorkbenchRenderState. submit then works only from that state: it rotates the pose to the
 * block's facing and queues each non-empty item with its own position, bob, spin and scale.
 * Ingredients sit on a 3x3 grid over the top, and the result floats at the front.
 */
package br.com.pritenix.client.render.block;

import br.com.pritenix.neoforge.block.ArcaneWorkbenchBlock;
import br.com.pritenix.neoforge.block.entity.ArcaneWorkbenchBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ArcaneWorkbenchBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneWorkbenchBlockEntity, ArcaneWorkbenchRenderState> {
    /**
     * Grid offsets in block units, used for both the column (x) and the row (z), so index 1 puts
     * the middle slot at the block centre.
     */
    private static final double[] INGREDIENT_COORDINATES = { 0.3125D, 0.5D, 0.6875D };
    private final ItemModelResolver itemModelResolver;

    public ArcaneWorkbenchBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public ArcaneWorkbenchRenderState createRenderState() {
        return new ArcaneWorkbenchRenderState();
    }

    @Override
    public void extractRenderState(ArcaneWorkbenchBlockEntity workbench, ArcaneWorkbenchRenderState state,
                                   float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(workbench, state, partialTicks, cameraPosition, breakProgress);
        Level level = workbench.getLevel();
        state.facing = workbench.getBlockState().getValue(ArcaneWorkbenchBlock.FACING);
        // Game time plus partialTicks gives a smooth, rising clock for bobbing and spin; with no
        // level the clock is just partialTicks.
        state.time = (level == null ? 0F : level.getGameTime()) + partialTicks;
        // Remaining pulse ticks divided by 12 give the pulse fraction, e.g. 6 ticks gives 0.5;
        // zero or negative ticks give 0, and no upper clamp is applied here.
        state.craftPulse = workbench.getClientCraftPulseTicks() <= 0
                ? 0F
                : workbench.getClientCraftPulseTicks() / 12F;
        // The packed block position, cut to an int, seeds item model resolution; adding the slot
        // index, or 31 for the result, gives each hologram its own seed.
        int seed = (int) workbench.getBlockPos().asLong();

        // A fresh render state is built for every slot on each extraction and left empty for empty
        // slots, so submit skips them and nothing stale carries over.
        for (int slot = 0; slot < state.ingredients.length; slot++) {
            ItemStackRenderState itemState = new ItemStackRenderState();
            var stack = workbench.getItem(slot);
            if (!stack.isEmpty()) {
                // A one-item copy is resolved, so the hologram shows a single item whatever the
                // stack size.
                itemModelResolver.updateForTopItem(itemState, stack.copyWithCount(1),
                        ItemDisplayContext.FIXED, level, null, seed + slot);
            }
            state.ingredients[slot] = itemState;
        }

        ItemStack result = workbench.getPreviewResult();
        // The live preview wins; the last crafted item is shown only while a craft pulse is still
        // running and there is no preview.
        if (result.isEmpty() && state.craftPulse > 0F) {
            result = workbench.getLastCraftedResult();
        }
        // The result state is replaced every time, so a result that has vanished stops being
        // drawn.
        state.result = new ItemStackRenderState();
        if (!result.isEmpty()) {
            itemModelResolver.updateForTopItem(state.result, result.copyWithCount(1),
                    ItemDisplayContext.FIXED, level, null, seed + 31);
        }
    }

    @Override
    public void submit(ArcaneWorkbenchRenderState state, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        // The push/pop pair keeps the facing rotation from leaking into later rendering.
        poseStack.pushPose();
        rotateToFacing(poseStack, state.facing);

        for (int slot = 0; slot < state.ingredients.length; slot++) {
            ItemStackRenderState itemState = state.ingredients[slot];
            if (itemState == null || itemState.isEmpty()) {
                continue;
            }

            // Slot index to grid cell: slot 5 gives row 1 and column 2, i.e. x 0.6875 and z 0.5.
            int row = slot / 3;
            int column = slot % 3;
            // A 0.71 radian phase per slot keeps the items from bobbing in unison; each bobs ±0.08
            // around height 1.078125.
            float phase = slot * 0.71F;
            double bob = Math.sin(state.time * 0.11F + phase) * 0.08D;
            // Spin is time*1.6 degrees plus 31 degrees per slot, and scale grows from 0.28 by up
            // to 0.025 at full pulse.
            submitHologram(itemState, INGREDIENT_COORDINATES[column], 1.078125D + bob,
                    INGREDIENT_COORDINATES[row], state.time * 1.6F + slot * 31F,
                    0.28F + state.craftPulse * 0.025F, poseStack, submitNodeCollector);
        }

        if (!state.result.isEmpty()) {
            double bob = Math.sin(state.time * 0.085F) * 0.12D;
            // The result swells over the pulse: craftPulse 1 gives sin(0)=0, 0.5 gives sin(π/2)=1
            // (scale 0.67), and 0 gives about 0 again (scale 0.55).
            float pulse = (float) Math.sin((1F - state.craftPulse) * Math.PI);
            // z −0.15625 lies past the north edge in the unrotated frame, and rotateToFacing turns
            // that edge toward the facing side.
            submitHologram(state.result, 0.5D, 0.59375D + bob, -0.15625D, state.time * 1.05F,
                    0.55F + pulse * 0.12F, poseStack, submitNodeCollector);
        }
        poseStack.popPose();
    }

    private static void submitHologram(ItemStackRenderState itemState, double x, double y, double z,
                                       float rotation, float scale, PoseStack poseStack,
                                       SubmitNodeCollector submitNodeCollector) {
        // Translating, then rotating, then scaling makes each item spin about its own anchor point
        // rather than the block origin.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.scale(scale, scale, scale);
        itemState.submit(poseStack, submitNodeCollector, 0x00f000f0, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // Degrees about Y for each facing; NORTH and any other value use 0.
        float rotation = switch (facing) {
            case EAST -> -90F;
            case SOUTH -> 180F;
            case WEST -> 90F;
            default -> 0F;
        };
        // Moving to the block centre, rotating and moving back turns the layout about the vertical
        // centre axis instead of the block corner.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returning true keeps the renderer drawn even when the block's own bounds are off screen,
        // since the holograms reach outside those bounds.
        return true;
    }
}

/*
 * Builds the coordinator's effects from its block state and its list of presentation flows, then
 * draws them as coloured, fully lit geometry. Extraction reads the ACTIVE, FACING and WALL_MOUNTED
 * properties and a time value of game time plus partial tick. It also turns each flow into
 * endpoints relative to the coordinator plus, for kind 2 flows, an item model. Submission draws
 * nothing while the network is inactive; otherwise it draws a spinning relay crystal and then, per
 * flow, two beam segments through the relay, a cube travelling along them and any carried item.
 * Crystal, beam and cube geometry is built by hand from quads into one deferred consumer, while
 * items are submitted through the collector.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.machine.block.entity.ArcaneCoordinatorBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the coordinator's relay crystal and the presentation flows that pass through it between
 * network endpoints.
 */
public final class ArcaneCoordinatorBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneCoordinatorBlockEntity, ArcaneCoordinatorRenderState> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/block/lightning_rod_on.png");
    /**
     * Every quad spans the whole texture with UVs 0 to 1 and is tinted by its per-vertex ARGB
     * colour.
     */
    private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    private static final int FULL_LIGHT = 0x00F000F0;

    /**
     * Used only during extraction, to resolve item models for kind 2 flows.
     */
    private final ItemModelResolver itemModelResolver;

    public ArcaneCoordinatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public ArcaneCoordinatorRenderState createRenderState() {
        return new ArcaneCoordinatorRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneCoordinatorBlockEntity coordinator,
            ArcaneCoordinatorRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(coordinator, state, partialTick, cameraPos, crumblingOverlay);
        // getValue throws when a property is missing, so the block state must be a coordinator
        // carrying ACTIVE, FACING and WALL_MOUNTED.
        state.networkActive = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.ACTIVE);
        state.facing = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.FACING);
        state.wallMounted = coordinator.getBlockState().getValue(ArcaneCoordinatorBlock.WALL_MOUNTED);
        Level level = coordinator.getLevel();
        // With no level the time starts at 0 plus partialTick; the pulse, spin, travel and
        // breathing below are all functions of this value.
        state.time = (level == null ? 0L : level.getGameTime()) + partialTick;

        BlockPos origin = coordinator.getBlockPos();
        List<ArcaneCoordinatorRenderState.Flow> endpoints = new ArrayList<>();
        for (ArcaneCoordinatorBlockEntity.PresentationFlow flow : coordinator.presentationFlows()) {
            // A fresh, empty item state per flow; it stays empty unless a kind 2 flow names a real
            // item, and renderFlow checks isEmpty before drawing it.
            ItemStackRenderState itemState = new ItemStackRenderState();
            // Kind 2 flows carry an item that is drawn along the beam.
            if (flow.kind() == 2) {
                // The item registry resolves unknown ids to air, its default entry, so the AIR
                // check also skips ids with no registered item.
                Item item = BuiltInRegistries.ITEM.getValue(flow.itemId());
                if (item != null && item != Items.AIR) {
                    // The seed adds the flow sequence to the coordinator's position hash, so flows
                    // with different sequence numbers at one coordinator get different seeds.
                    itemModelResolver.updateForTopItem(
                            itemState, new ItemStack(item), ItemDisplayContext.FIXED, level, null,
                            origin.hashCode() + flow.sequence());
                }
            }
            endpoints.add(new ArcaneCoordinatorRenderState.Flow(
                    relativeFaceCenter(level, flow.source(), origin, flow.sourceFace()),
                    relativeFaceCenter(level, flow.destination(), origin, flow.destinationFace()),
                    itemState,
                    flow.kind(),
                    flow.sequence()));
        }
        // The list is copied immutably, and flowActive records whether any flow exists so submit
        // can stop after the crystal when there is none.
        state.flows = List.copyOf(endpoints);
        state.flowActive = !endpoints.isEmpty();
    }

    /**
     * Returns the centre of the given face of a block, relative to the origin. For connectors the
     * connector's own facing is used and the point is pulled inside the block.
     */
    private static Vec3 relativeFaceCenter(
            @Nullable Level level,
            BlockPos point,
            BlockPos origin,
            Direction fallbackFace) {
        // 0.51 puts the point just past the block's face, outside it. Example: a block 3 east of
        // the origin with fallback face EAST gives x = 3 + 0.5 + 0.51 = 4.01, while a connector
        // there facing EAST gives 3 + 0.5 - 0.24 = 3.26.
        double throatDepth = 0.51;
        Direction face = fallbackFace;
        // When the level is null or the chunk is not loaded, the block cannot be inspected, so the
        // fallback face and outward depth are kept.
        if (level != null && level.hasChunkAt(point)) {
            BlockState state = level.getBlockState(point);
            if (state.getBlock() instanceof UniversalArcaneConnectorBlock) {
                face = state.getValue(UniversalArcaneConnectorBlock.FACING);
                throatDepth = -0.24;
            }
        }
        return new Vec3(
                point.getX() - origin.getX() + 0.5 + face.getStepX() * throatDepth,
                point.getY() - origin.getY() + 0.5 + face.getStepY() * throatDepth,
                point.getZ() - origin.getZ() + 0.5 + face.getStepZ() * throatDepth);
    }

    @Override
    public void submit(
            ArcaneCoordinatorRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        // With the network inactive, neither the crystal nor any flow is drawn, even if flows were
        // extracted.
        if (!state.networkActive) {
            return;
        }
        // Computed once per frame so the crystal and every flow bend at the same breathing point.
        Vec3 relayCenter = relayCenter(state);
        Vec3 relayAxis = relayAxis(state);
        // One deferred consumer is shared by the crystal and all beams and cubes, so they all land
        // in the same LAYER batch.
        VertexConsumer consumer = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, LAYER);
        renderRelayCrystal(poseStack.last(), consumer, relayCenter, relayAxis, state.time);
        // The crystal is still drawn when there are no flows; only the flow effects stop here.
        if (!state.flowActive) {
            return;
        }

        for (ArcaneCoordinatorRenderState.Flow flow : state.flows) {
            renderFlow(state, flow, poseStack, submitNodeCollector, consumer, relayCenter);
        }
    }

    private static void renderFlow(
            ArcaneCoordinatorRenderState state,
            ArcaneCoordinatorRenderState.Flow flow,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            VertexConsumer consumer,
            Vec3 relayCenter) {
        // Item flows get their own core colour; both share the same aura.
        int coreColor = flow.kind() == 2
                ? 0xe6e7b85d
                : 0xe655dce7;
        int auraColor = 0xb89a63e8;
        // The pulse swings between 0.56 and 1.0; adding sequence × 0.37 to the phase keeps flows
        // from pulsing in step.
        float keepalivePulse = 0.78F + 0.22F * Mth.sin(state.time * 0.35F + flow.sequence() * 0.37F);
        // The aura's own alpha byte is replaced by 150 × pulse, rounded, so its alpha runs from 84
        // to 150.
        int activeAuraColor = withAlpha(auraColor, Math.round(150.0F * keepalivePulse));
        // The wide aura beams (radius 0.027) go first and the thin core beams (0.010) run inside
        // them; each path bends at the relay, source to relay and then relay to destination.
        renderBeam(poseStack.last(), consumer, flow.source(), relayCenter, 0.027, activeAuraColor);
        renderBeam(poseStack.last(), consumer, relayCenter, flow.destination(), 0.027, activeAuraColor);
        renderBeam(poseStack.last(), consumer, flow.source(), relayCenter, 0.010, coreColor);
        renderBeam(poseStack.last(), consumer, relayCenter, flow.destination(), 0.010, coreColor);

        // Progress advances 0.075 per time unit, so one trip takes about 13.3 units; sequence ×
        // 0.173 staggers flows along their paths.
        double elapsed = state.time * 0.075 + flow.sequence() * 0.173;
        double localProgress = elapsed % 1.0;
        // The first half of the cycle crosses from source to relay, the second from relay to
        // destination; e.g. progress 0.75 puts the cube halfway from the relay to the destination.
        Vec3 position = localProgress < 0.5
                ? flow.source().lerp(relayCenter, localProgress * 2.0)
                : relayCenter.lerp(flow.destination(), (localProgress - 0.5) * 2.0);
        // Item flows get a slightly smaller cube: 0.050 against 0.052 half-size.
        renderCube(poseStack.last(), consumer, position,
                flow.kind() == 2 ? 0.050 : 0.052,
                coreColor);
        if (flow.kind() == 2
                && !flow.item().isEmpty()) {
            // Pushed and popped so the item's translation, its spin of 5 degrees per time unit
            // about Y and its 0.28 scale do not carry into later flows.
            poseStack.pushPose();
            poseStack.translate(position.x, position.y, position.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(state.time * 5.0F));
            poseStack.scale(0.28F, 0.28F, 0.28F);
            flow.item().submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    private static Vec3 relayCenter(ArcaneCoordinatorRenderState state) {
        // breath swings ±0.025 with a period of about 52 time units (2π / 0.12).
        double breath = Mth.sin(state.time * 0.12F) * 0.025;
        if (state.wallMounted) {
            // Wall relays sit at the block centre, pushed along the facing by 0.035 + breath,
            // which is between 0.01 and 0.06.
            return new Vec3(0.5, 0.5, 0.5)
                    .add(relayAxis(state).scale(0.035 + breath));
        }
        // Floor relays float at height 0.82 ± 0.025 and are nudged 0.025 horizontally toward the
        // facing.
        double radialInset = 0.025;
        return new Vec3(
                0.5 + state.facing.getStepX() * radialInset,
                0.82 + breath,
                0.5 + state.facing.getStepZ() * radialInset);
    }

    /**
     * Floor relays point upward; wall relays point along the block's facing.
     */
    private static Vec3 relayAxis(ArcaneCoordinatorRenderState state) {
        return state.wallMounted
                ? new Vec3(state.facing.getStepX(), 0.0, state.facing.getStepZ())
                : new Vec3(0.0, 1.0, 0.0);
    }

    private static void renderRelayCrystal(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 center,
            Vec3 axis,
            float time) {
        // Both crystals share the same axis; the inner, smaller one spins the opposite way at the
        // same rate of 0.025 radians per time unit.
        double spin = time * 0.025;
        renderFacetedCrystal(pose, consumer, center, axis, 0.078, 0.165, spin, 0xe6d38bff, 0xe6843db3);
        renderFacetedCrystal(pose, consumer, center, axis, 0.036, 0.105, -spin, 0xd3d3faff, 0xd355e0e8);
        Vec3 direction = axis.normalize();
        Vec3[] basis = planeBasis(direction);
        // The ring lies in the plane perpendicular to the axis, 0.195 behind the centre, just past
        // the outer crystal's 0.165 half-height.
        Vec3 ringCenter = center.subtract(direction.scale(0.195));
        Vec3 previous = null;
        Vec3 first = null;
        // Index runs to 16 inclusive, so 17 points give 16 segments, and the last point returns to
        // angle 2π, where the ring started.
        for (int index = 0; index <= 16; index++) {
            double angle = Math.TAU * index / 16.0;
            Vec3 point = ringCenter
                    .add(basis[0].scale(Mth.cos((float) angle) * 0.110))
                    .add(basis[1].scale(Mth.sin((float) angle) * 0.110));
            if (index == 0) {
                first = point;
            }
            if (previous != null) {
                renderBeam(pose, consumer, previous, point, 0.009, 0xb8d38bff);
            }
            previous = point;
        }
        if (previous != null && first != null) {
            renderBeam(pose, consumer, previous, first, 0.009, 0xb8d38bff);
        }
    }

    /**
     * Draws a four-sided faceted crystal whose long axis follows the given axis.
     */
    private static void renderFacetedCrystal(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 center,
            Vec3 axis,
            double radius,
            double halfHeight,
            double spin,
            int primaryColor,
            int secondaryColor) {
        // The four equator points lie 90 degrees apart, turned by spin. Each quad joins two
        // neighbouring equator points through both apexes, so four quads cover the crystal, and
        // their colours alternate.
        Vec3 direction = axis.normalize();
        Vec3[] basis = planeBasis(direction);
        Vec3 apexA = center.add(direction.scale(halfHeight));
        Vec3 apexB = center.subtract(direction.scale(halfHeight));
        Vec3[] equator = new Vec3[4];
        for (int index = 0; index < equator.length; index++) {
            double angle = spin + Math.PI / 2.0 * index;
            equator[index] = center
                    .add(basis[0].scale(Math.cos(angle) * radius))
                    .add(basis[1].scale(Math.sin(angle) * radius));
        }
        for (int index = 0; index < equator.length; index++) {
            int next = (index + 1) % equator.length;
            quad(pose, consumer, equator[next], apexA, equator[index], apexB,
                    index % 2 == 0 ? primaryColor : secondaryColor);
        }
    }

    /**
     * Returns two unit vectors perpendicular to direction and to each other. When direction is
     * parallel to world up, the cross product vanishes and +X is used instead; e.g. direction (0,
     * 1, 0) gives (1, 0, 0) and (0, 0, -1).
     */
    private static Vec3[] planeBasis(Vec3 direction) {
        Vec3 worldUp = new Vec3(0.0, 1.0, 0.0);
        Vec3 first = direction.cross(worldUp);
        if (first.lengthSqr() < 1.0E-6) {
            first = new Vec3(1.0, 0.0, 0.0);
        } else {
            first = first.normalize();
        }
        Vec3 second = direction.cross(first).normalize();
        return new Vec3[] { first, second };
    }

    private static void renderBeam(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 from,
            Vec3 to,
            double radius,
            int color) {
        // Beams shorter than 0.001 (squared length under 1e-6) are skipped.
        Vec3 axis = to.subtract(from);
        if (axis.lengthSqr() < 1.0E-6) {
            return;
        }
        axis = axis.normalize();
        Vec3 reference = new Vec3(0.0, 1.0, 0.0);
        Vec3 side = axis.cross(reference);
        // A nearly vertical axis is parallel to the reference, so the X axis is crossed instead;
        // e.g. an upward beam gets side (0, 0, -1).
        if (side.lengthSqr() < 1.0E-5) {
            side = axis.cross(new Vec3(1.0, 0.0, 0.0));
        }
        side = side.normalize().scale(radius);
        Vec3 up = axis.cross(side).normalize().scale(radius);

        // The four corners sit at ±side and ±up, each radius away from the line, so the beam is a
        // square prism; only its four sides are drawn, with no end caps.
        Vec3[] start = {
                from.add(side), from.add(up), from.subtract(side), from.subtract(up)
        };
        Vec3[] end = {
                to.add(side), to.add(up), to.subtract(side), to.subtract(up)
        };
        for (int index = 0; index < 4; index++) {
            int next = (index + 1) % 4;
            quad(pose, consumer, start[index], start[next], end[next], end[index], color);
        }
    }

    private static void renderCube(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 center,
            double radius,
            int color) {
        double minX = center.x - radius;
        double maxX = center.x + radius;
        double minY = center.y - radius;
        double maxY = center.y + radius;
        double minZ = center.z - radius;
        double maxZ = center.z + radius;

        // n/s mark min/max Z, b/t min/max Y and l/r min/max X; each face's vertex order makes the
        // quad normal point away from the centre, e.g. the first face gets -Z.
        Vec3 nbl = new Vec3(minX, minY, minZ);
        Vec3 nbr = new Vec3(maxX, minY, minZ);
        Vec3 ntr = new Vec3(maxX, maxY, minZ);
        Vec3 ntl = new Vec3(minX, maxY, minZ);
        Vec3 sbl = new Vec3(minX, minY, maxZ);
        Vec3 sbr = new Vec3(maxX, minY, maxZ);
        Vec3 str = new Vec3(maxX, maxY, maxZ);
        Vec3 stl = new Vec3(minX, maxY, maxZ);

        quad(pose, consumer, nbl, ntl, ntr, nbr, color);
        quad(pose, consumer, sbr, str, stl, sbl, color);
        quad(pose, consumer, sbl, stl, ntl, nbl, color);
        quad(pose, consumer, nbr, ntr, str, sbr, color);
        quad(pose, consumer, ntl, stl, str, ntr, color);
        quad(pose, consumer, sbl, nbl, nbr, sbr, color);
    }

    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vec3 first,
            Vec3 second,
            Vec3 third,
            Vec3 fourth,
            int color) {
        // The normal comes from the winding of the first three corners; UV corners run (0,1),
        // (0,0), (1,0), (1,1).
        Vec3 normal = second.subtract(first).cross(third.subtract(first)).normalize();
        vertex(consumer, pose, first, normal, 0.0F, 1.0F, color);
        vertex(consumer, pose, second, normal, 0.0F, 0.0F, color);
        vertex(consumer, pose, third, normal, 1.0F, 0.0F, color);
        vertex(consumer, pose, fourth, normal, 1.0F, 1.0F, color);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 position,
            Vec3 normal,
            float u,
            float v,
            int color) {
        // Position and normal go through the pose's matrices, and every vertex uses full light and
        // no overlay regardless of world light.
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int withAlpha(int color, int alpha) {
        // alpha is clamped to 0..255 and replaces the top byte; e.g. withAlpha(0xb89a63e8, 150)
        // gives 0x969a63e8.
        return ((Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00ffffff));
    }
}

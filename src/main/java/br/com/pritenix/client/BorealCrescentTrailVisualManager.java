/*
 * Keeps trail segments received from the network on the client, drops them by game time, and turns
 * them into render snapshots each frame. handle validates and appends segments. The client tick
 * and extractRenderState both expire old ones, and a level change clears them. Extraction keeps at
 * most 96 of the nearest visible segments and computes their age-based frames and light.
 * submitGeometry then draws one stretched patch and two side ribs for each snapshot.
 */
package br.com.pritenix.client;

import br.com.pritenix.client.render.entity.BorealCrescentVfxRenderer;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.network.BorealCrescentTrailVisualPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/** Client-only retention and render extraction for Boreal Crescent's trail segments. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "arcane_realms")
public final class BorealCrescentTrailVisualManager {
    /**
     * Once the cap is reached, the oldest segment, at index 0 because segments are appended, is
     * evicted for each new one.
     */
    private static final int MAX_ACTIVE_SEGMENTS = 384;
    private static final int DRAW_SEGMENTS = 96;
    /**
     * 48 blocks squared (2304), measured from each segment's lowered origin rather than its
     * midpoint.
     */
    private static final double DRAW_DISTANCE_SQUARED = 48D * 48D;
    private static final ContextKey<TrailRenderState> RENDER_STATE = new ContextKey<>(
            TechnologyContentIds.id("boreal_crescent_trail"));
    private static final List<ActiveSegment> ACTIVE_SEGMENTS = new ArrayList<>();
    /**
     * The level the stored segments belong to. They are meaningless in any other level.
     */
    private static Level trackedLevel;
    private static boolean initialized;

    private BorealCrescentTrailVisualManager() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        // Set before registering, so repeated calls add the tick callback only once.
        initialized = true;
        ArcaneClientEvents.onClientTick(client -> {
            if (world(client.level)) {
                expire(client.level.getGameTime());
            }
        });
    }

    /**
     * Any level change, including to null, clears all segments. Only a null level reports false.
     */
    private static boolean world(Level level) {
        if (trackedLevel != level) {
            ACTIVE_SEGMENTS.clear();
            trackedLevel = level;
        }
        return level != null;
    }

    public static void handle(BorealCrescentTrailVisualPayload payload) {
        Level level = Minecraft.getInstance().level;
        if (!world(level)) {
            return;
        }
        Vec3 start = new Vec3(payload.startX(), payload.startY(), payload.startZ());
        Vec3 end = new Vec3(payload.endX(), payload.endY(), payload.endZ());
        double lengthSquared = start.distanceToSqr(end);
        long now = level.getGameTime();
        long remaining = payload.expiresGameTime() - now;
        // Rejects non-finite or out-of-bounds points, zero-length segments, and segments longer
        // than 3 blocks (squared length over 9). It also rejects expiries already past or more
        // than 42 ticks ahead.
        if (!finite(start) || !finite(end) || !Double.isFinite(lengthSquared)
                || lengthSquared <= 1.0E-8D || lengthSquared > 9.0D
                || remaining <= 0L || remaining > 42L) {
            return;
        }
        ActiveSegment segment = new ActiveSegment(start, end,
                payload.segmentIndex(), payload.expiresGameTime());
        // Record equality compares all four fields, so an exact resend is ignored. The check is a
        // linear scan of up to 384 entries.
        if (ACTIVE_SEGMENTS.contains(segment)) {
            return;
        }
        if (ACTIVE_SEGMENTS.size() >= MAX_ACTIVE_SEGMENTS) {
            ACTIVE_SEGMENTS.remove(0);
        }
        ACTIVE_SEGMENTS.add(segment);
    }

    private static boolean finite(Vec3 point) {
        // Horizontal coordinates are limited to 30,000,000 and height to 20,000,000.
        return Double.isFinite(point.x) && Double.isFinite(point.y) && Double.isFinite(point.z)
                && Math.abs(point.x) <= 30_000_000D && Math.abs(point.z) <= 30_000_000D
                && Math.abs(point.y) <= 20_000_000D;
    }

    private static void expire(long now) {
        // Also discards segments whose expiry is more than 42 ticks ahead, the same bound handle
        // enforces.
        ACTIVE_SEGMENTS.removeIf(segment -> now >= segment.expiresGameTime
                || segment.expiresGameTime - now > 42L);
    }

    @SubscribeEvent
    public static void extractRenderState(ExtractLevelRenderStateEvent event) {
        Vec3 camera = event.getCamera().position();
        // An empty state is published first, so submitGeometry never draws last frame's snapshots
        // when there is no level.
        event.getRenderState().setRenderData(RENDER_STATE, new TrailRenderState(List.of(), camera));
        if (!world(event.getLevel())) {
            return;
        }
        long gameTime = event.getLevel().getGameTime();
        expire(gameTime);
        float partial = Minecraft.getInstance().getDeltaTracker()
                .getGameTimeDeltaPartialTick(true);
        List<SegmentSnapshot> snapshots = new ArrayList<>();
        // Sorted nearest-first, so the 96-segment cap keeps the segments closest to the camera.
        for (ActiveSegment segment : ACTIVE_SEGMENTS.stream()
                .sorted(Comparator.comparingDouble(s -> midpoint(s).distanceToSqr(camera)))
                .toList()) {
            if (snapshots.size() >= DRAW_SEGMENTS) {
                break;
            }
            Vec3 center = midpoint(segment);
            // The drawn origin sits 1.12 blocks below the segment midpoint. The distance, chunk
            // and light checks all use it.
            Vec3 origin = center.add(0.0D, -1.12D, 0.0D);
            if (origin.distanceToSqr(camera) > DRAW_DISTANCE_SQUARED
                    || !event.getLevel().hasChunkAt(BlockPos.containing(origin))) {
                continue;
            }
            Vec3 path = segment.end.subtract(segment.start);
            // Only horizontal length counts. A purely vertical segment yields about 0 and is
            // skipped.
            float length = (float) Math.sqrt(path.x * path.x + path.z * path.z);
            if (length <= 0.0001F) {
                continue;
            }
            // Age assumes a 40-tick lifetime ending at expiry. With expiry 1040, tick 1010 and
            // partial 0.5, age is 10.5. Segments received with 41 or 42 ticks left clamp to age 0
            // at first.
            float age = (float) Math.max(0.0D,
                    gameTime + partial - (segment.expiresGameTime - 40L));
            if (age >= 40.0F) {
                continue;
            }
            BlockPos block = BlockPos.containing(origin);
            // Block and sky light are sampled at the origin block, so the effect matches its
            // surroundings.
            int light = LightCoordsUtil.pack(
                    event.getLevel().getBrightness(LightLayer.BLOCK, block),
                    event.getLevel().getBrightness(LightLayer.SKY, block));
            snapshots.add(new SegmentSnapshot(origin, BorealCrescentVfxManager.yaw(path), length,
                    segment.segmentIndex, BorealCrescentVfxRenderer.patch(age),
                    BorealCrescentVfxRenderer.rib(age), light));
        }
        // The snapshots are copied, so the render state does not share the mutable working list.
        event.getRenderState().setRenderData(RENDER_STATE,
                new TrailRenderState(List.copyOf(snapshots), camera));
    }

    private static Vec3 midpoint(ActiveSegment segment) {
        return segment.start.add(segment.end).scale(0.5D);
    }

    @SubscribeEvent
    public static void submitGeometry(SubmitCustomGeometryEvent event) {
        TrailRenderState state = event.getLevelRenderState().getRenderData(RENDER_STATE);
        // Null when no extraction stored trail data for this render state.
        if (state == null) {
            return;
        }
        PoseStack matrices = event.getPoseStack();
        for (SegmentSnapshot segment : state.segments) {
            matrices.pushPose();
            // The origin is made camera-relative, because the pose stack is positioned at the
            // camera.
            matrices.translate(segment.origin.x - state.camera.x,
                    segment.origin.y - state.camera.y,
                    segment.origin.z - state.camera.z);
            matrices.mulPose(Axis.YP.rotation(segment.yaw));
            matrices.pushPose();
            // The patch is stretched along local z by length / 1.5, so a 1.5-block segment draws
            // at scale 1 and a 3-block one at scale 2.
            matrices.scale(1.0F, 1.0F, segment.length / 1.5F);
            BorealCrescentVfxRenderer.submit(segment.patch, matrices,
                    event.getSubmitNodeCollector(), segment.light);
            matrices.popPose();
            // Two ribs, at side -1 and side +1. Each is moved 1.02 blocks sideways and 0.003 up,
            // and turned by ±0.25 radians.
            for (int side = -1; side <= 1; side += 2) {
                matrices.pushPose();
                // floorMod(index + side, 3) - 1 gives -1, 0 or 1, which staggers the ribs along
                // the segment. For index 4, the left rib gets floorMod(3, 3) - 1 = -1 and the
                // right gets +1, each times min(0.24, 0.16 × length).
                double z = (Math.floorMod(segment.index + side, 3) - 1)
                        * Math.min(0.24D, segment.length * 0.16D);
                matrices.translate(side * 1.02D, 0.003D, z);
                matrices.mulPose(Axis.YP.rotation(side * 0.25F));
                BorealCrescentVfxRenderer.submit(segment.rib, matrices,
                        event.getSubmitNodeCollector(), segment.light);
                matrices.popPose();
            }
            matrices.popPose();
        }
    }

    /**
     * Start and end are world positions, and expiresGameTime is an absolute game tick.
     */
    private record ActiveSegment(Vec3 start, Vec3 end, int segmentIndex, long expiresGameTime) {
    }

    private record SegmentSnapshot(Vec3 origin, float yaw, float length, int index,
                                   BorealCrescentVfxRenderer.Frame patch,
                                   BorealCrescentVfxRenderer.Frame rib,
                                   int light) {
    }

    private record TrailRenderState(List<SegmentSnapshot> segments, Vec3 camera) {
    }
}

/*
 * Keeps short-lived frost trails, keyed by cast id, that slow and chill living entities crossing
 * them. addSegment records a line segment lasting 40 game ticks and sends it to the caster and the
 * players tracking them. initialize hands tick to ArcaneServerEvents as a server-tick callback,
 * and tick prunes expired segments and dead trails and, every 4 ticks, runs pulse to test each
 * remaining segment against nearby entities. A target's first contact with a trail also cuts its
 * horizontal speed and spawns a particle ring, while later contacts only refresh the slowness. All
 * state lives in the static TRAILS map, which is cleared when the server stops.
 */
package br.com.pritenix.magic;

import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.network.BorealCrescentTrailVisualPayload;
import br.com.pritenix.network.ServerPayloadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BorealCrescentTrailService {
    /**
     * Trails by cast id; all segments of one cast share one arrested-target set, so first-contact
     * effects happen once per target per cast.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();
    private static final DustParticleOptions TRAIL_CYAN = new DustParticleOptions(0x67E8FF, 0.72F);
    /**
     * Guards against registering the tick and stop callbacks twice if initialize is called again.
     */
    private static boolean initialized;

    private BorealCrescentTrailService() {}

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ArcaneServerEvents.onServerTick(BorealCrescentTrailService::tick);
        ArcaneServerEvents.onServerStopping(server -> TRAILS.clear());
    }

    public static void addSegment(ServerLevel level, ServerPlayer caster, UUID castId,
                                  Vec3 start, Vec3 end) {
        // Zero-length segments, with a squared length of at most 1e-8, are dropped; intersects
        // would reject them anyway.
        if (start.distanceToSqr(end) <= 1.0E-8) {
            return;
        }
        long now = level.getGameTime();
        Trail trail = TRAILS.get(castId);
        // A stored trail is replaced, and its segments and arrested targets are discarded, when
        // the same cast id arrives from another dimension or another caster.
        if (trail == null || !trail.level.equals(level.dimension())
                || !trail.casterId.equals(caster.getUUID())) {
            // Passing now as the first pulse time makes the next tick pulse at once.
            trail = new Trail(level.dimension(), caster.getUUID(), now);
            TRAILS.put(castId, trail);
        }
        long expiresAt = now + 40L;
        // The per-trail sequence number goes into the payload along with both endpoints and the
        // expiry tick.
        int index = trail.segmentSequence++;
        trail.segments.add(new TrailSegment(start, end, expiresAt));
        ServerPayloadDispatcher.sendToTrackingAndSelf(caster,
                new BorealCrescentTrailVisualPayload(index, start.x, start.y, start.z,
                        end.x, end.y, end.z, expiresAt));
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Trail>> iterator = TRAILS.entrySet().iterator();
        while (iterator.hasNext()) {
            Trail trail = iterator.next().getValue();
            ServerLevel level = server.getLevel(trail.level);
            ServerPlayer caster = server.getPlayerList().getPlayer(trail.casterId);
            // A trail is dropped when its dimension isn't loaded, or its caster is offline, dead
            // or in another level, because pulse needs both the level and the caster.
            if (level == null || caster == null || !caster.isAlive() || caster.level() != level) {
                iterator.remove();
                continue;
            }
            long now = level.getGameTime();
            // Expiry is inclusive: a segment added at tick 100 expires at 140 and is removed on
            // the tick where game time reaches 140.
            trail.segments.removeIf(segment -> now >= segment.expiresGameTime);
            if (trail.segments.isEmpty()) {
                iterator.remove();
            } else if (now >= trail.nextPulseGameTime) {
                // Pulses repeat every 4 ticks, so one 40-tick segment gets about 10 pulses.
                trail.nextPulseGameTime = now + 4L;
                pulse(level, caster, trail);
            }
        }
    }

    private static void pulse(ServerLevel level, ServerPlayer caster, Trail trail) {
        // Holds the targets already handled in this pulse, so a target touching several
        // overlapping segments is treated only once.
        Set<UUID> affected = new HashSet<>();
        double radius = 1.25;
        for (TrailSegment segment : trail.segments) {
            // The box spans the segment and is padded by radius+0.8 sideways and 0.85 up and down,
            // as a coarse filter before intersects applies the exact distance test.
            AABB searchBox = new AABB(segment.start, segment.end)
                    .inflate(radius + 0.8, 0.85, radius + 0.8);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, searchBox,
                    entity -> validTarget(caster, entity))) {
                UUID targetId = target.getUUID();
                if (affected.contains(targetId) || !intersects(segment, target, radius)) {
                    continue;
                }
                affected.add(targetId);
                // Set.add returns true only the first time this trail touches the target, and that
                // choice decides between the stronger first hit and the later refresh.
                boolean initialImpact = trail.arrestedTargets.add(targetId);
                if (initialImpact) {
                    breakMomentum(target);
                    spawnContactRing(level, target);
                }
                // First contact gives 20 ticks of Slowness II. Later pulses give 30 ticks of
                // Slowness I, refreshed every 4 ticks while the target stays in the trail.
                int slowTicks = initialImpact ? 20 : 30;
                int amplifier = initialImpact ? 1 : 0;
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slowTicks, amplifier), caster);
                // Freeze ticks are only raised, never lowered, so a longer freeze from elsewhere
                // survives.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), slowTicks));
            }
        }
    }

    /**
     * Tests the target's bounding-box center against the closest point on the segment. The
     * horizontal distance may be at most radius plus half the target's width, and the vertical gap
     * at most 0.85 plus 35% of its height. For radius 1.25 and a target 0.6 wide and 1.8 tall, the
     * limits are 1.55 and 1.48.
     */
    private static boolean intersects(TrailSegment segment, LivingEntity target, double radius) {
        Vec3 direction = segment.end.subtract(segment.start);
        double lengthSquared = direction.lengthSqr();
        if (lengthSquared <= 1.0E-8) {
            return false;
        }
        Vec3 center = target.getBoundingBox().getCenter();
        // projection is the center's place along the segment as a fraction of its length. Clamping
        // to 0..1 pins points before the start or past the end to the nearest endpoint, e.g. -0.3
        // becomes 0.
        double projection = center.subtract(segment.start).dot(direction) / lengthSquared;
        double amount = Math.max(0.0, Math.min(1.0, projection));
        Vec3 closest = segment.start.add(direction.scale(amount));
        double dx = center.x - closest.x;
        double dz = center.z - closest.z;
        double horizontalRadius = radius + target.getBbWidth() * 0.5;
        double verticalRadius = 0.85 + target.getBbHeight() * 0.35;
        return dx * dx + dz * dz <= horizontalRadius * horizontalRadius
                && Math.abs(center.y - closest.y) <= verticalRadius;
    }

    private static void breakMomentum(LivingEntity target) {
        double resistance = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // factor is the share of horizontal speed that momentumReduction leaves for the target's
        // knockback resistance; a reduction of 0.6 leaves 40%. Vertical motion is untouched.
        double factor = 1.0D - BorealCrescentTuning.momentumReduction(resistance);
        Vec3 motion = target.getDeltaMovement();
        target.setDeltaMovement(motion.x * factor, motion.y, motion.z * factor);
        // Flags the entity so that its changed motion is sent to clients.
        target.hurtMarked = true;
    }

    private static void spawnContactRing(ServerLevel level, LivingEntity target) {
        // Eight points around the target's feet; indices 0, 3 and 6 use the cyan dust and the rest
        // use snowflakes.
        int points = 8;
        double radius = Math.max(0.34, target.getBbWidth() * 0.58);
        for (int index = 0; index < points; index++) {
            double angle = Math.PI * 2.0 * index / points;
            double x = Math.cos(angle);
            double z = Math.sin(angle);
            // With a count of 0, sendParticles spawns one particle and uses the three offset
            // values as its motion, so each particle drifts inward, opposite its x/z offset, and
            // upward.
            level.sendParticles(index % 3 == 0 ? TRAIL_CYAN : ParticleTypes.SNOWFLAKE,
                    target.getX() + x * radius,
                    target.getY() + 0.055,
                    target.getZ() + z * radius,
                    0, -x * 0.012, 0.024, -z * 0.012, 1.0);
        }
    }

    private static boolean validTarget(ServerPlayer caster, LivingEntity target) {
        // Excludes the caster, dead entities, anything the caster can't attack or is allied with,
        // and players in creative or spectator mode.
        return target != caster
                && target.isAlive()
                && caster.canAttack(target)
                && !caster.isAlliedTo(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /**
     * Per-cast state; the dimension key and caster id let tick look up both the level and the
     * caster again on every tick.
     */
    private static final class Trail {
        private final ResourceKey<Level> level;
        private final UUID casterId;
        private final List<TrailSegment> segments = new ArrayList<>();
        private final Set<UUID> arrestedTargets = new HashSet<>();
        private long nextPulseGameTime;
        private int segmentSequence;

        private Trail(ResourceKey<Level> level, UUID casterId, long firstPulse) {
            this.level = level;
            this.casterId = casterId;
            this.nextPulseGameTime = firstPulse;
        }
    }

    private static final class TrailSegment {
        private final Vec3 start;
        private final Vec3 end;
        private final long expiresGameTime;

        private TrailSegment(Vec3 start, Vec3 end, long expiresGameTime) {
            this.start = start;
            this.end = end;
            this.expiresGameTime = expiresGameTime;
        }
    }
}

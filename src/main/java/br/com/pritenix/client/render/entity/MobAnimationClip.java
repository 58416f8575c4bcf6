package br.com.pritenix.client.render.entity;

import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * A Blockbench animation: for each group it animates, keyframes in ticks, sampled by linear
 * interpolation and held at the first and last keyframe outside their span.
 */
final class MobAnimationClip {
    /**
     * Only callers read the length: sample never wraps by it, and ticks past the last keyframe
     * hold that frame.
     */
    private final float durationTicks;
    private final Map<String, Keyframe[]> tracks;

    /**
     * Each group's keyframes are in ascending tick order.
     */
    MobAnimationClip(float durationTicks, Map<String, Keyframe[]> tracks) {
        this.durationTicks = durationTicks;
        this.tracks = tracks;
    }

    float durationTicks() {
        return this.durationTicks;
    }

    boolean affects(String groupName) {
        return this.tracks.containsKey(groupName);
    }

    /**
     * A group the clip does not animate keeps its rest pose.
     */
    BlockbenchMobModelRenderer.Pose sample(String groupName, float tick) {
        Keyframe[] keyframes = this.tracks.get(groupName);
        // An empty track is treated like a missing one and gives the rest pose.
        if (keyframes == null || keyframes.length == 0) {
            return BlockbenchMobModelRenderer.Pose.IDENTITY;
        }
        if (tick <= keyframes[0].tick()) {
            return keyframes[0].pose();
        }
        for (int index = 1; index < keyframes.length; index++) {
            Keyframe next = keyframes[index];
            // Strict less-than means a tick exactly on a keyframe starts the next span at fraction
            // 0. Two keyframes with the same tick can never be previous and next here, so the
            // divisor is never zero. With keys at 0 and 10, tick 2.5 gives 0.25.
            if (tick < next.tick()) {
                Keyframe previous = keyframes[index - 1];
                return blend(previous.pose(), next.pose(), (tick - previous.tick()) / (next.tick() - previous.tick()));
            }
        }
        return keyframes[keyframes.length - 1].pose();
    }

    /**
     * Weight 0 gives the identity pose and 1 the pose itself; scales move from 1 toward the pose's.
     */
    static BlockbenchMobModelRenderer.Pose scale(BlockbenchMobModelRenderer.Pose pose, float weight) {
        // With weight 0.5, a scale of 2 becomes 1.5 and an angle of 40 becomes 20.
        return blend(BlockbenchMobModelRenderer.Pose.IDENTITY, pose, weight);
    }

    /**
     * Each field is lerped straight, angles included, with no shortest-way wrap. An amount outside
     * 0 to 1 extrapolates.
     */
    static BlockbenchMobModelRenderer.Pose blend(BlockbenchMobModelRenderer.Pose from, BlockbenchMobModelRenderer.Pose to, float amount) {
        return BlockbenchMobModelRenderer.Pose.transform(
                Mth.lerp(amount, from.x(), to.x()),
                Mth.lerp(amount, from.y(), to.y()),
                Mth.lerp(amount, from.z(), to.z()),
                Mth.lerp(amount, from.pitch(), to.pitch()),
                Mth.lerp(amount, from.yaw(), to.yaw()),
                Mth.lerp(amount, from.roll(), to.roll()),
                Mth.lerp(amount, from.scaleX(), to.scaleX()),
                Mth.lerp(amount, from.scaleY(), to.scaleY()),
                Mth.lerp(amount, from.scaleZ(), to.scaleZ()));
    }

    /**
     * The mob's hurt clip plays over its pose while the hurt flash runs; once dying, the death
     * clip takes over within 3 ticks and holds its last frame.
     */
    static BlockbenchMobModelRenderer.Pose hurtAndDeath(BlockbenchMobModelRenderer.Pose pose, String groupName,
            LivingEntity entity, float tickDelta, MobAnimationClip hurt, MobAnimationClip death) {
        // Death wins over hurt. At deathTime 1 and tickDelta 0.5 the death pose has weight 0.5,
        // and it has full weight from tick 3.
        if (entity.deathTime > 0) {
            float tick = entity.deathTime + tickDelta;
            return blend(pose, death.sample(groupName, tick), Mth.clamp(tick / 3.0F, 0.0F, 1.0F));
        }
        if (entity.hurtTime > 0) {
            // hurtTime counts down, so this tick runs forward. With a 10-tick clip and hurtTime 10
            // it starts at 0. A hurtTime above the length gives a negative tick, which holds the
            // first keyframe. The hurt pose is added on, not blended.
            return MobAnimationPose.compose(pose, hurt.sample(groupName, hurt.durationTicks() - entity.hurtTime + tickDelta));
        }
        return pose;
    }

    record Keyframe(float tick, BlockbenchMobModelRenderer.Pose pose) {
    }
}

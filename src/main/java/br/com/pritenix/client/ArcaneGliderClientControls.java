/*
 * While the local player rides an ArcaneGliderEntity with no screen open, each client tick first
 * turns the camera toward the glider's locked target, if there is one, and then sends the movement
 * keys, view angles and jump state to the server. The three request methods send cast, lock-toggle
 * and free-flight-toggle payloads, each stamped with a counter. No input is sent until initialize
 * has registered the tick hook.
 */
package br.com.pritenix.client;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.network.CastGliderSpellPayload;
import br.com.pritenix.network.GliderInputPayload;
import br.com.pritenix.network.ToggleGliderFreeFlightPayload;
import br.com.pritenix.network.ToggleGliderLockPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ArcaneGliderClientControls {
    /**
     * Fraction of the remaining angle closed each tick. For example, a 100° gap to the target
     * shrinks to 70° after one tick and to 49° after two, so the camera eases in rather than
     * snapping.
     */
    private static final float LOCK_CAMERA_SMOOTHING = 0.30F;
    /**
     * Cast requests count on their own. Lock and free-flight toggles share actionSequence. Both
     * counters are pre-incremented, so the first value sent is 1.
     */
    private static int castSequence;
    private static int actionSequence;

    private ArcaneGliderClientControls() {
    }

    public static void initialize() {
        ArcaneClientEvents.onClientTick(ArcaneGliderClientControls::sendInput);
    }

    private static void sendInput(final Minecraft client) {
        // The pattern match binds glider only when the vehicle is a glider. Walking, an open menu
        // or a missing player sends nothing.
        if (client.player == null || client.screen != null || !(client.player.getVehicle() instanceof ArcaneGliderEntity glider)) {
            return;
        }
        // Runs before the rotations are read below, so the payload carries this tick's smoothed
        // angles.
        updateLockCamera(client, glider);
        // Each axis is +1, -1 or 0. Holding both opposing keys cancels to 0.
        final float forward = (client.options.keyUp.isDown() ? 1.0F : 0.0F) - (client.options.keyDown.isDown() ? 1.0F : 0.0F);
        final float sideways = (client.options.keyRight.isDown() ? 1.0F : 0.0F) - (client.options.keyLeft.isDown() ? 1.0F : 0.0F);
        ClientPacketDistributor.sendToServer(new GliderInputPayload(
                forward,
                sideways,
                client.player.getYRot(),
                client.player.getXRot(),
                GliderInputPayload.flags(client.options.keyJump.isDown())
        ));
    }

    private static void updateLockCamera(final Minecraft client, final ArcaneGliderEntity glider) {
        final LivingEntity target = glider.getLockedTarget();
        if (target == null || client.player == null) {
            return;
        }
        final Vec3 offset = target.getBoundingBox().getCenter().subtract(client.player.getEyePosition());
        final double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        // atan2(-x, z) follows Minecraft's yaw convention, where 0 faces +Z. A target straight
        // ahead at offset (0, 0, 5) gives 0°, and one at (-5, 0, 0) gives 90°.
        final float targetYaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
        // Negated so that a target above the eye (positive y) yields a negative pitch, which looks
        // up.
        final float targetPitch = (float) -Math.toDegrees(Math.atan2(offset.y, horizontal));
        // rotLerp wraps the difference, so the camera turns the short way across the ±180° seam.
        client.player.setYRot(Mth.rotLerp(LOCK_CAMERA_SMOOTHING, client.player.getYRot(), targetYaw));
        // The target pitch is clamped to ±80° before blending, so the camera never turns to look
        // straight up or down.
        client.player.setXRot(Mth.lerp(
                LOCK_CAMERA_SMOOTHING,
                client.player.getXRot(),
                Mth.clamp(targetPitch, -80.0F, 80.0F)
        ));
    }

    public static void requestCast() {
        ClientPacketDistributor.sendToServer(new CastGliderSpellPayload(++castSequence));
    }

    public static void requestToggleLock() {
        ClientPacketDistributor.sendToServer(new ToggleGliderLockPayload(++actionSequence));
    }

    public static void requestToggleFreeFlight() {
        ClientPacketDistributor.sendToServer(new ToggleGliderFreeFlightPayload(++actionSequence));
    }
}

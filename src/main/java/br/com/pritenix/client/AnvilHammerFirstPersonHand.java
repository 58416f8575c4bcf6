/*
 * Builds, once at class load, a fixed first-person pose matrix for each arm holding the anvil
 * hammer, and pose returns the one for the main arm. grip mirrors every X component by side (+1
 * right, -1 left). It rotates a fist-local handle and shoulder direction onto HANDLE and
 * TO_SHOULDER, and wraps that rotation between translations.
 */
package br.com.pritenix.client;

import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

public final class AnvilHammerFirstPersonHand {
    static final Vector3f GRIP = new Vector3f(-1.0F / 16.0F, 2.0F / 16.0F, 0.0F);
    static final Vector3f HANDLE = new Vector3f(-0.40F, 0.90F, 0.15F).normalize();
    private static final Vector3f TO_SHOULDER = new Vector3f(0.55F, -0.55F, 0.60F);
    private static final float WRIST_DEGREES = 5.0F;
    private static final Matrix4fc RIGHT = grip(1.0F);
    private static final Matrix4fc LEFT = grip(-1.0F);

    private AnvilHammerFirstPersonHand() {
    }

    public static Matrix4fc pose(HumanoidArm mainArm) {
        return mainArm == HumanoidArm.LEFT ? LEFT : RIGHT;
    }

    private static Matrix4f grip(float side) {
        float wrist = (float) Math.toRadians(WRIST_DEGREES);
        // The handle leaves the fist along -Z, tilted up by the wrist angle: 5 degrees gives about
        // (0, 0.087, -0.996).
        Vector3f handleInFist = new Vector3f(0.0F, (float) Math.sin(wrist), -(float) Math.cos(wrist));
        Vector3f shoulderInFist = new Vector3f(0.0F, -1.0F, 0.0F);
        Vector3f handle = new Vector3f(side * HANDLE.x, HANDLE.y, HANDLE.z);
        Vector3f shoulder = new Vector3f(side * TO_SHOULDER.x, TO_SHOULDER.y, TO_SHOULDER.z);
        // Both frames are orthonormal, so the transpose inverts the fist frame. The product maps
        // handleInFist onto handle and the fist's down axis into the plane of handle and shoulder.
        Matrix3f turn = frame(handle, shoulder).mul(frame(handleInFist, shoulderInFist).transpose());
        Matrix4f gun = new Matrix4f()
                .translate(side * -5.0F / 16.0F, 2.0F / 16.0F, 0.0F)
                .rotateZ(side * 0.1F);
        return new Matrix4f()
                .translation(side * GRIP.x, GRIP.y, GRIP.z)
                .mul(new Matrix4f().set(turn))
                .translate(side * 1.0F / 16.0F, -0.5F, 0.0F)
                .mul(gun.invert());
    }

    private static Matrix3f frame(Vector3f primary, Vector3f secondary) {
        Vector3f first = new Vector3f(primary).normalize();
        // secondary must not be parallel to primary, because a zero cross product normalizes to
        // NaN.
        Vector3f second = new Vector3f(first).cross(secondary).normalize();
        return new Matrix3f(first, second, new Vector3f(first).cross(second));
    }
}

// Stand-in for the game's ModelPart: only the rotation angles (radians) that the mod's pose hooks set, and
// copying them from one part to another.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;

    public PartPose storePose() {
        return new PartPose(xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }
}

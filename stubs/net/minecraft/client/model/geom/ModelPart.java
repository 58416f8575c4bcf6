// Stand-in for the game's ModelPart: only the rotation angles (radians) that the mod's pose hooks set, copying them
// from one part to another, and turning a pose stack by them (about the model's origin: the parts have no geometry).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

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

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}

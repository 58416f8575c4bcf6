// Stand-in for the game's PartPose: a model part's stored rotation angles (radians).
package net.minecraft.client.model.geom;

public record PartPose(float xRot, float yRot, float zRot) {
}

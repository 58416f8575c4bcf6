package br.com.pritenix.client.render.entity;

/**
 * Layers one pose on another: offsets and angles add up and scales multiply, so an identity
 * layer changes nothing.
 */
final class MobAnimationPose {
    private MobAnimationPose() {
    }

    /**
     * Both sums and products commute, so swapping base and layer gives the same pose. Angles add
     * with no wrap.
     */
    static BlockbenchMobModelRenderer.Pose compose(BlockbenchMobModelRenderer.Pose base, BlockbenchMobModelRenderer.Pose layer) {
        return BlockbenchMobModelRenderer.Pose.transform(
                base.x() + layer.x(),
                base.y() + layer.y(),
                base.z() + layer.z(),
                base.pitch() + layer.pitch(),
                base.yaw() + layer.yaw(),
                base.roll() + layer.roll(),
                base.scaleX() * layer.scaleX(),
                base.scaleY() * layer.scaleY(),
                base.scaleZ() * layer.scaleZ());
    }
}

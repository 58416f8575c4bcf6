// Stand-in for the game's PlayerModel: the player's body, head, arm and sleeve parts, posed by setupAnim from a
// player's render state. Its own pose is the rest pose (every part straight); the skin's geometry is art, left out.
// It is made with the mod's mixins applied (standin.StandInMixins), whose TAIL handlers setupAnim runs last.
package net.minecraft.client.model.player;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import standin.StandInMixins;

public class PlayerModel {
    private static final PartPose REST = new PartPose(0.0F, 0.0F, 0.0F);
    public final ModelPart body = new ModelPart();
    public final ModelPart head = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();

    public void setupAnim(AvatarRenderState state) {
        for (ModelPart part : List.of(body, head, rightArm, leftArm, rightSleeve, leftSleeve)) {
            part.loadPose(REST);
        }
        StandInMixins.tail(PlayerModel.class, this, "setupAnim", state);
    }
}

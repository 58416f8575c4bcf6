/*
 * Casting the codeblade resolves within the use call itself. In that call it takes 6 health from a
 * warrior 8 blocks ahead and spawns exactly one light-beam visual. It also sends the codeblade
 * cast animation as the caster's last payload, and the visual is removed six ticks later.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.LightBeamVisualEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.CodebladeCastAnimationPayload;
import java.util.List;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class LightBeamJobTest {
    @Test
    void theCodebladesLightBeamStrikesAndSpawnsItsVisual() {
        TestWorld world = new TestWorld();
        AmethystWarriorEntity target = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 8.5D);
        world.tick(1);

        // No tick runs between the use and the asserts, so the damage, visual and payload all come
        // from the use call.
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(new ItemStack(NeoForgeItems.CODEBLADE.get())));
        List<LightBeamVisualEntity> beams = world.level.getEntitiesOfClass(LightBeamVisualEntity.class,
                new AABB(-4, 60, -4, 4, 70, 4));
        assertEquals(1, beams.size());
        // The beam ends at z 8.5 − 0.6 − 0.3 = 7.6, within 0.01, short of the target's centre.
        assertEquals(8.5D - 0.6D - 0.3D, beams.get(0).getEnd().z, 0.01D);
        assertEquals(30.0F - 6.0F, target.getHealth(), 1.0E-4F);
        assertEquals(new CodebladeCastAnimationPayload(world.player.getId(), true),
                world.player.connection.sentPayloads.get(world.player.connection.sentPayloads.size() - 1));
        // Six ticks are enough for the visual to remove itself.
        world.tick(6);
        assertTrue(beams.get(0).isRemoved());
    }
}

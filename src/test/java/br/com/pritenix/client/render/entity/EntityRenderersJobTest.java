/*
 * Checks that every entity type in the arcane_realms namespace gets a renderer that draws
 * geometry, and that the arcane items draw more than a single flat quad. A second test spawns a
 * casting snow witch and a still one and waits until the caster's client copy reports a spell. It
 * then aligns the two witches' facing and checks that their drawn quads differ. Both tests connect
 * a client to the test world and disconnect at the end.
 */
package br.com.pritenix.client.render.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.EarthShakerEntity;
import br.com.pritenix.entity.LightBeamVisualEntity;
import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class EntityRenderersJobTest {
    @Test
    void everyEntityTypeIsDrawnByTheRendererTheClientStartRegisteredAndTheArcaneItemsByTheirDynamicModel() {
        TestWorld world = new TestWorld();
        Minecraft minecraft = StandInClient.connect(world.player);
        // The two visual effects draw only once their cast gave them a length or a wave.
        world.level.addFreshEntity(new LightBeamVisualEntity(world.level, new Vec3(0.5D, 65.0D, 0.5D),
                new Vec3(0.5D, 65.0D, 6.5D), false));
        // Three ticks let the beam and the shaker advance on the server and reach the client level
        // before rendering.
        world.level.addFreshEntity(new EarthShakerEntity(world.player, world.level));
        world.tick(3);
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Types from other namespaces are skipped, so only this mod's renderers are checked.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("arcane_realms")) {
                continue;
            }
            // A client copy that already exists in the level is preferred, because the two visual
            // effects only draw once their cast state has reached the client. Any other type is
            // created fresh with the LOAD reason.
            Entity entity = minecraft.level.getAllEntities().stream().filter(copy -> copy.getType() == type)
                    .findFirst().orElseGet(() -> type.create(minecraft.level, EntitySpawnReason.LOAD));
            // Every entity is given the same motion along z, because some renderers draw nothing
            // while at rest.
            entity.setDeltaMovement(0.0D, 0.0D, 0.8D);
            // The type's name is the failure message, so a failing run names the entity type
            // without a renderer.
            assertFalse(StandInClient.renderEntity(entity).isEmpty(), type.toString());
        }
        // A plain item is one flat quad; the dynamic_item model draws the item's own geometry.
        for (ItemLike item : List.of(NeoForgeItems.ARCANE_WAND.get(), NeoForgeItems.ARCANE_GLIDER.get(),
                NeoForgeItems.CRYSTAL_BRACELET.get(), NeoForgeItems.CODEBLADE.get(), NeoForgeItems.ICE_BOW.get())) {
            assertTrue(StandInClient.renderItem(new ItemStack(item), ItemDisplayContext.FIXED).size() > 1, item.toString());
        }
        StandInClient.disconnect();
    }

    @Test
    void aSnowWitchCastingPosesDifferentlyFromAnIdleOne() {
        TestWorld world = new TestWorld();
        Minecraft minecraft = StandInClient.connect(world.player);
        // The caster is spawned normally so it can act, while the idle witch is spawned still.
        SnowWitchEntity caster = world.spawn(NeoForgeEntities.SNOW_WITCH.get(), 0.5D, 64.0D, 7.5D);
        SnowWitchEntity idle = world.spawnStill(NeoForgeEntities.SNOW_WITCH.get(), 4.5D, 64.0D, 7.5D);
        world.tick(1);
        // Rendering uses the client copies, looked up by the server entity ids after one tick has
        // synced them.
        SnowWitchEntity casterCopy = (SnowWitchEntity) minecraft.level.getEntity(caster.getId());
        SnowWitchEntity idleCopy = (SnowWitchEntity) minecraft.level.getEntity(idle.getId());
        // Waits at most 200 ticks for the caster's copy to report a spell, and stops as soon as it
        // is not NONE.
        for (int tick = 0; tick < 200 && casterCopy.getClientSpellType() == SnowWitchEntity.SpellType.NONE; tick++) {
            world.tick(1);
        }
        // Six more ticks pass after the spell starts before either witch is drawn.
        world.tick(6);
        // Same age, facing and aim: only the spell tells the two apart.
        idleCopy.setYRot(casterCopy.getYRot());
        idleCopy.setXRot(casterCopy.getXRot());
        List<SubmitNodeCollector.Quad> casting = StandInClient.renderEntity(casterCopy);
        List<SubmitNodeCollector.Quad> resting = StandInClient.renderEntity(idleCopy);
        assertNotEquals(SnowWitchEntity.SpellType.NONE, casterCopy.getClientSpellType());
        // The quad lists are compared whole, so any difference in any vertex separates the casting
        // pose from the resting one.
        assertFalse(casting.equals(resting), "the casting witch is drawn in her rest pose");
        StandInClient.disconnect();
    }
}

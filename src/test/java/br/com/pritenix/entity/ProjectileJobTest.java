/*
 * Fires each shot type in SHOTS from the player. A shot aimed along +Z must hit a still warrior 6
 * blocks ahead within 10 ticks, be removed, and deal exactly that shot's DAMAGE constant. A shot
 * aimed straight up must be removed within 80 ticks without hurting the player. `fire` builds each
 * shot from the player and level with the mapped constructor and launches it at speed 1 with no
 * spread.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class ProjectileJobTest {
    // The crystal shot stands for the straight magic shots (ice bow shot, sonic fist, energy beam: MagicShotEntity).
    private static final Map<BiFunction<LivingEntity, Level, ThrowableItemProjectile>, Float> SHOTS = Map.of(
            ArcaneCrystalProjectileEntity::new, ArcaneCrystalProjectileEntity.DAMAGE,
            SnowWitchFrostBoltEntity::new, SnowWitchFrostBoltEntity.DAMAGE);

    @Test
    void eachShotDamagesWhatItHitsAndAMissExpires() {
        TestWorld world = new TestWorld();
        SHOTS.forEach((shot, damage) -> {
            AmethystWarriorEntity target = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 6.5D);
            // Passing x = 0, y = 0 gives the direction (0, 0, 1), straight at the target.
            ThrowableItemProjectile projectile = fire(world, shot, 0.0D, 0.0D);
            world.tick(10);
            assertTrue(projectile.isRemoved());
            assertEquals(target.getMaxHealth() - damage, target.getHealth(), 1.0E-4F);
            // The target is removed so that the next shot in the map meets a fresh warrior.
            target.discard();

            // With y = 1 the direction becomes (0, 1, 0), straight up, away from anything it could
            // hit.
            ThrowableItemProjectile miss = fire(world, shot, 0.0D, 1.0D);
            world.tick(80);
            assertTrue(miss.isRemoved());
            // The player's full health shows that the shot fired upward never came back down on
            // its shooter.
            assertEquals(world.player.getMaxHealth(), world.player.getHealth());
        });
    }

    private static ThrowableItemProjectile fire(TestWorld world, BiFunction<LivingEntity, Level, ThrowableItemProjectile> shot,
                                                double x, double y) {
        ThrowableItemProjectile projectile = shot.apply(world.player, world.level);
        // The Z part is 1 - y, so raising y turns the aim from level toward vertical.
        projectile.shoot(x, y, 1.0D - y, 1.0F, 0.0F);
        world.level.addFreshEntity(projectile);
        return projectile;
    }
}

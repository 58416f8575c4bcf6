/*
 * Pairs a sword's mining and attack stats with a spell use. use resolves the selected spell
 * through the catalyst and, on the server, runs castLightBeam. That method checks the cooldown and
 * spends mana, then traces the ray against blocks. It picks the nearest living entity whose
 * slightly widened box the ray crosses and damages it. It then spawns the beam visual, broadcasts
 * the cast animation, starts the cooldown and raises max mana. A mastery cast id is opened before
 * the hit test and cancelled when nothing is struck.
 */
package br.com.pritenix.item;

import br.com.pritenix.entity.LightBeamVisualEntity;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.CodebladeSpell;
import br.com.pritenix.magic.ItemSpellCatalyst;
import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.network.CodebladeCastAnimationPayload;
import br.com.pritenix.network.ServerPayloadDispatcher;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A blade that is also a catalyst: using it casts its selected spell, the Light Beam, a straight
 * beam from the eyes that strikes the first creature in its path.
 */
public class CodebladeItem extends Item {
    public static final ItemSpellCatalyst CATALYST = new ItemSpellCatalyst(TechnologyContentIds.id("codeblade"),
            List.of(CodebladeSpell.LIGHT_BEAM));
    /**
     * This is the base cost; SkillModifierService adjusts it per caster before any mana is taken.
     */
    public static final double LIGHT_BEAM_MANA_COST = 20.0D;
    /**
     * Measured in blocks from the eyes along the look direction.
     */
    public static final double LIGHT_BEAM_RANGE = 24.0D;
    public static final float LIGHT_BEAM_DAMAGE = 6.0F;

    public CodebladeItem(Properties properties) {
        super(properties);
    }

    /**
     * Mines like a sword: quickly through what swords cut, never dropping what needs a better tier.
     */
    public static Tool createToolComponent() {
        return new Tool(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", "incorrect_for_netherite_tool")),
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", "sword_efficient")), 1.5F);
    }

    /**
     * 8 attack damage at sword speed (1.6 attacks a second) while held in the main hand.
     */
    public static ItemAttributeModifiers createAttributeModifiers() {
        // With a player's base attack damage of 1, adding 7 gives 8. With a base attack speed of
        // 4, adding -2.4 gives 1.6.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 7.0D,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.4D,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // Light Beam is the only spell the codeblade offers.
        CodebladeSpell spell = (CodebladeSpell) CATALYST.getSelected(player.getItemInHand(hand), player);
        // Short-circuits, so castLightBeam runs only when Light Beam is selected. Any other spell,
        // or a refused cast, fails the use.
        return spell == CodebladeSpell.LIGHT_BEAM && castLightBeam(serverPlayer, hand)
                ? InteractionResult.SUCCESS_SERVER
                : InteractionResult.FAIL;
    }

    /**
     * Cooldown before mana, so a refused cast costs nothing. The beam stops at the first block or
     * creature; its visual runs from the hand to that point and the cast animation is sent to
     * everyone who sees the caster.
     */
    public static boolean castLightBeam(ServerPlayer caster, InteractionHand hand) {
        ServerLevel level = caster.level();
        long gameTime = level.getGameTime();
        ManaState mana = ManaManager.get(caster);
        // Computed first, so tryConsume takes the skill-adjusted cost, not the base 20.
        double manaCost = SkillModifierService.manaCost(caster, MasterySpell.LIGHT_BEAM, LIGHT_BEAM_MANA_COST);
        if (ManaManager.isOnCooldown(caster, gameTime) || !mana.tryConsume(manaCost)) {
            return false;
        }

        // Every path below either passes this id to the damage call or cancels it, so no cast is
        // left open.
        UUID castId = SpellMasteryTracker.beginCast(caster, MasterySpell.LIGHT_BEAM);
        Vec3 start = caster.getEyePosition();
        Vec3 end = start.add(caster.getLookAngle().scale(LIGHT_BEAM_RANGE));
        // COLLIDER with Fluid.NONE stops the beam at solid collision shapes and lets it pass
        // through water and lava.
        HitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }
        LivingEntity target = null;
        // The search box spans the ray as cut by any block, grown by one block on each side. The
        // filter drops the caster and dead entities.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.0D),
                entity -> entity != caster && entity.isAlive())) {
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3D).clip(start, end);
            // Each closer hit pulls end in to that point, so later candidates must be nearer still
            // and the closest entity wins. For example, hits at 10 and 6 blocks leave the one at 6
            // as target in either order. On an exact tie the first one found stays.
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < start.distanceToSqr(end)) {
                target = candidate;
                end = hit.get();
            }
        }
        if (target != null) {
            MagicDamageHelper.damage(level, caster, target, LIGHT_BEAM_DAMAGE, MasterySpell.LIGHT_BEAM, castId);
        } else {
            // On a miss the opened cast is cancelled, so it earns no mastery. The mana is already
            // spent and the cooldown below still starts.
            SpellMasteryTracker.cancelCast(castId);
        }

        // Starts the visual 0.3 blocks below the eyes, near the hand, while the hit test used the
        // eye position.
        Vec3 handOrigin = start.add(0.0D, -0.3D, 0.0D);
        level.addFreshEntity(new LightBeamVisualEntity(level, handOrigin, end, false));
        ServerPayloadDispatcher.sendToTrackingAndSelf(caster,
                new CodebladeCastAnimationPayload(caster.getId(), hand == InteractionHand.MAIN_HAND));
        // The cooldown starts only after a cast that went through, using the Light Beam's own tick
        // count.
        ManaManager.startCooldown(caster, gameTime, MasterySpell.LIGHT_BEAM.cooldownTicks());
        // Runs after hits and misses alike, so every completed cast raises maximum mana by 0.10.
        mana.increaseMaxMana(0.10D);
        return true;
    }
}

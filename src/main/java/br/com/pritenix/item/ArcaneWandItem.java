package br.com.pritenix.item;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.ItemSpellCatalyst;
import br.com.pritenix.magic.WandSpell;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The wand casts the elemental spells; scrolling while holding it picks which one.
 */
public class ArcaneWandItem extends Item {
    public static final ItemSpellCatalyst CATALYST = new ItemSpellCatalyst(TechnologyContentIds.id("arcane_wand"),
            List.of(WandSpell.FIREBALL, WandSpell.AQUA_WHIP, WandSpell.EARTH_SHAKER));

    public ArcaneWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return castSelected(CATALYST, player, hand);
    }

    /**
     * Only the server casts; the client answers SUCCESS so both sides agree on the swing. A refused
     * cast fails the use.
     */
    static InteractionResult castSelected(ItemSpellCatalyst catalyst, Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // The cast assumes the catalyst lists only WandSpell constants, as the wand's and the
        // bracelet's catalysts do.
        WandSpell spell = (WandSpell) catalyst.getSelected(player.getItemInHand(hand), player);
        // A refused cast, for example on cooldown or without mana, returns FAIL.
        return spell.cast(serverPlayer) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
    }
}

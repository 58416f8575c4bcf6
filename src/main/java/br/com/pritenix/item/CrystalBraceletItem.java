/*
 * Provides a catalyst item whose spell list holds only Summon Crystals. Its use goes through
 * ArcaneWandItem.castSelected, so it shares the wand's split between server and client.
 */
package br.com.pritenix.item;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.ItemSpellCatalyst;
import br.com.pritenix.magic.WandSpell;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The crystal bracelet focuses the amethyst summoning ritual.
 */
public class CrystalBraceletItem extends Item {
    public static final ItemSpellCatalyst CATALYST = new ItemSpellCatalyst(TechnologyContentIds.id("crystal_bracelet"),
            List.of(WandSpell.SUMMON_CRYSTALS));

    public CrystalBraceletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the server the selected WandSpell casts and a refusal returns FAIL. The client always
        // answers SUCCESS.
        return ArcaneWandItem.castSelected(CATALYST, player, hand);
    }
}

// Stand-in for the game's Player: inventory, open menu, creative flag and messages; only members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity implements ContainerUser {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((type, level) -> null,
            net.minecraft.world.entity.MobCategory.MISC).sized(0.6F, 1.8F).noSave().build(null);

    private final Inventory inventory = new Inventory(this);
    @Nullable
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    public final List<Component> receivedMessages = new ArrayList<>();
    public final Map<Stat<?>, Integer> stats = new HashMap<>();

    protected Player(Level level) {
        super(TYPE, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public void setCreative(boolean creative) {
        abilities.instabuild = creative;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    // A player's hands are inventory slots: the selected hotbar slot and the offhand slot.
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        } else {
            inventory.setItem(Inventory.SLOT_OFFHAND, stack);
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        // throwRandomly is ignored and no motion is added; the game tosses the item.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3D, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        // Leaves no menu open; the game falls back to the player's inventory menu.
        containerMenu = null;
    }

    // The stand-in has no recipe book to unlock.
    public void awardRecipes(Collection<RecipeHolder<?>> recipes) {
    }

    public void triggerRecipeCrafted(RecipeHolder<?> recipe, List<ItemStack> ingredients) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public void awardStat(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    /** Sneaking makes a use the secondary one (pick up, bypass the block). */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** The stand-in's players are right-handed. */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** A right click on an entity: the entity decides what the use does. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand, entity.getBoundingBox().getCenter().subtract(entity.position()));
    }

    /** A left click on an entity: an empty hand's hit of 1 damage. */
    public void attack(Entity target) {
        if (level() instanceof ServerLevel level) {
            target.hurtServer(level, level.damageSources().playerAttack(this), 1.0F);
        }
    }

    /** The stand-in has no spawn protection or world border: a player may change any block within the build height. */
    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return pos.getY() >= level.getMinY() && pos.getY() < level.getMaxY();
    }

    @Override
    public LivingEntity getLivingEntity() {
        return this;
    }

    @Override
    public double getContainerInteractionRange() {
        // Fixed at 4; the game uses the block interaction range, 4.5 by default.
        return 4.0D;
    }

    @Override
    public Component getName() {
        // Every player gets the same name; the game uses the profile name.
        return Component.literal("Player");
    }
}

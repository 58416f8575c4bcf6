package br.com.pritenix.magic;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

@Deprecated(forRemoval = false)
public final class SpellUnlockManager
{
  private SpellUnlockManager()
  {
  }

  @Deprecated(forRemoval = false)
  public static boolean isUnlocked(IAttachmentHolder target, WandSpell spell)
  {
    // Every spell counts as unlocked for any holder, so the spell argument is never inspected.
    return true;
  }

  @Deprecated(forRemoval = false)
  public static boolean unlock(ServerPlayer player, WandSpell spell)
  {
    // Unlocking never changes anything, so this always reports that no new unlock happened.
    return false;
  }

  @Deprecated(forRemoval = false)
  public static void initialize()  {
    // All spells are unlocked; nothing to initialize.
  }
}

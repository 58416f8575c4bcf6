// Stand-in for NeoForge's WorldlyContainerWrapper: one face of a WorldlyContainer as a transactional item handler.
package net.neoforged.neoforge.transfer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class WorldlyContainerWrapper implements ResourceHandler<ItemResource> {
    private final WorldlyContainer container;
    private final Direction side;
    private final Map<Integer, SlotJournal> slotJournals = new HashMap<>();
    private final RootCommitJournal changedJournal;

    public WorldlyContainerWrapper(WorldlyContainer container, Direction side) {
        this.container = container;
        this.side = side;
        this.changedJournal = new RootCommitJournal(container::setChanged);
    }

    // The face's slots are read on every call, since the container may change them (side configuration).
    private int[] slots() {
        return container.getSlotsForFace(side);
    }

    @Override
    public int size() {
        return slots().length;
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(slots()[index]));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(slots()[index]).getCount();
    }

    @Override
    public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int[] slots = slots();
        int inserted = 0;
        // Stacks of the same item are topped up first, then empty slots are filled.
        for (int pass = 0; pass < 2 && inserted < amount; pass++) {
            for (int slot : slots) {
                if (inserted >= amount) {
                    break;
                }
                ItemStack current = container.getItem(slot);
                boolean fillEmpty = pass == 1;
                if (fillEmpty != current.isEmpty() || (!fillEmpty && !resource.matches(current))) {
                    continue;
                }
                ItemStack offered = resource.toStack(amount - inserted);
                if (!container.canPlaceItem(slot, offered) || !container.canPlaceItemThroughFace(slot, offered, side)) {
                    continue;
                }
                int room = container.getMaxStackSize(offered) - current.getCount();
                int moved = Math.min(room, amount - inserted);
                if (moved <= 0) {
                    continue;
                }
                record(slot, transaction);
                container.setItem(slot, resource.toStack(current.getCount() + moved));
                inserted += moved;
                container.onTransfer(slot, moved, transaction);
            }
        }
        return inserted;
    }

    @Override
    public int extract(ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        int extracted = 0;
        for (int slot : slots()) {
            if (extracted >= amount) {
                break;
            }
            ItemStack current = container.getItem(slot);
            if (current.isEmpty() || !resource.matches(current) || !container.canTakeItemThroughFace(slot, current, side)) {
                continue;
            }
            int wanted = Math.min(current.getCount(), amount - extracted);
            record(slot, transaction);
            int moved = container.removeItem(slot, wanted).getCount();
            if (moved <= 0) {
                continue;
            }
            extracted += moved;
            container.onTransfer(slot, -moved, transaction);
        }
        return extracted;
    }

    private void record(int slot, TransactionContext transaction) {
        slotJournals.computeIfAbsent(slot, SlotJournal::new).updateSnapshots(transaction);
        changedJournal.updateSnapshots(transaction);
    }

    // Remembers one slot's stack so an aborted transaction puts it back.
    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int slot;

        private SlotJournal(int slot) {
            this.slot = slot;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(slot).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(slot, snapshot);
        }
    }
}

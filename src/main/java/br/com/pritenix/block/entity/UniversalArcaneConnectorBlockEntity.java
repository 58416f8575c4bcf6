/*
 * Block entity for a connector block that joins the arcane endpoint index and lends the energy and
 * item storage of the block it is mounted on as its own endpoint storage. Each server tick
 * re-registers it with ArcaneEndpointIndex. Every storage query ignores the requested relative
 * face, maps it to the one attached side, and passes through serverLevelWithExternalTarget. That
 * gate yields nothing on the client, while the target chunk is unloaded, or when the target is
 * itself an ArcaneCurrentEndpoint.
 */
package br.com.pritenix.block.entity;

import br.com.pritenix.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.fabric.machine.FabricArcaneEndpoint;
import br.com.pritenix.fabric.machine.WorldlyContainerItemStorage;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneCurrentEndpoint;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.registry.ModBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;

public final class UniversalArcaneConnectorBlockEntity extends BlockEntity implements FabricArcaneEndpoint {
    public UniversalArcaneConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UNIVERSAL_ARCANE_CONNECTOR, pos, state);
    }

    /**
     * Called every tick but registers only on the server side, so client copies of this block
     * entity never enter the index.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  UniversalArcaneConnectorBlockEntity connector) {
        if (level instanceof ServerLevel serverLevel) {
            ArcaneEndpointIndex.register(serverLevel, connector);
        }
    }

    public Direction attachedSide() {
        return getBlockState().getValue(UniversalArcaneConnectorBlock.FACING);
    }

    /**
     * The target is the neighbour opposite FACING: with FACING north, the attached block is the
     * one directly south of the connector.
     */
    public BlockPos attachedPosition() {
        return worldPosition.relative(attachedSide().getOpposite());
    }

    /**
     * Returns the server level only when the attached block may be exposed. It returns null on the
     * client, when the attached chunk is not loaded (so no lookup forces a load), or when the
     * neighbour is another arcane endpoint, so a connector mounted on such a machine reports no
     * storage at all.
     */
    private @Nullable ServerLevel serverLevelWithExternalTarget() {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        BlockPos attached = attachedPosition();
        if (!serverLevel.hasChunkAt(attached)) return null;
        return serverLevel.getBlockEntity(attached) instanceof ArcaneCurrentEndpoint
                ? null : serverLevel;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Removal is checked as well as chunk loading, so an entry left in the index after the
        // block is broken reads as unloaded.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return attachedSide();
    }

    @Override
    public @Nullable EnergyStorage arcaneEnergy(MachineRelativeFace face) {
        return attachedEnergy();
    }

    @Override
    public @Nullable Storage<ItemVariant> arcaneItemInput(MachineRelativeFace face) {
        return attachedItems();
    }

    @Override
    public @Nullable Storage<ItemVariant> arcaneItemOutput(MachineRelativeFace face) {
        return attachedItems();
    }

    public @Nullable EnergyStorage attachedEnergy() {
        ServerLevel serverLevel = serverLevelWithExternalTarget();
        if (serverLevel == null) return null;
        // The side-specific lookup on the attached side is tried first; only if it finds nothing
        // is the side-less (null direction) lookup used.
        EnergyStorage sided = EnergyStorage.SIDED.find(
                serverLevel, attachedPosition(), attachedSide());
        return sided != null ? sided
                : EnergyStorage.SIDED.find(serverLevel, attachedPosition(), null);
    }

    /**
     * Tries three sources in order and stops at the first hit: the sided Fabric item lookup, the
     * side-less lookup, and finally any plain Container block entity, wrapped with the attached
     * side.
     */
    public @Nullable Storage<ItemVariant> attachedItems() {
        ServerLevel serverLevel = serverLevelWithExternalTarget();
        if (serverLevel == null) return null;
        BlockPos attached = attachedPosition();
        Storage<ItemVariant> sided = ItemStorage.SIDED.find(
                serverLevel, attached, attachedSide());
        if (sided != null) return sided;
        Storage<ItemVariant> base = ItemStorage.SIDED.find(
                serverLevel, attached, null);
        if (base != null) return base;
        BlockEntity target = serverLevel.getBlockEntity(attached);
        return target instanceof Container container
                ? new WorldlyContainerItemStorage(container, attachedSide()) : null;
    }
}

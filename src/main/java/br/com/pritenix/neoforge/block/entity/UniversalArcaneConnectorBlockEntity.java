/*
 * Acts as an arcane endpoint with no storage of its own. On each server tick it registers itself
 * with ArcaneEndpointIndex. Each energy or item request is answered with the capability of the
 * block behind it, found one step opposite its FACING direction. Every lookup goes through
 * serverLevelWithExternalTarget, which yields null on the client, when the target's chunk is not
 * loaded, or when the target is itself an arcane endpoint. The relative face argument is ignored
 * throughout, so every face maps to the same world side and the same handlers.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.neoforge.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.neoforge.machine.NeoForgeArcaneEndpoint;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** Exposes the energy and item handlers of the block it is attached to as an arcane endpoint. */
public final class UniversalArcaneConnectorBlockEntity extends BlockEntity
        implements NeoForgeArcaneEndpoint {
    public UniversalArcaneConnectorBlockEntity(BlockPos position, BlockState state) {
        super(
                NeoForgeBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(),
                position,
                state);
    }

    /**
     * Registers on every tick it runs rather than once at load, and skips client levels, so only
     * server-side endpoints reach the index.
     */
    public static void serverTick(
            Level level,
            BlockPos position,
            BlockState state,
            UniversalArcaneConnectorBlockEntity endpoint) {
        if (level instanceof ServerLevel serverLevel) {
            ArcaneEndpointIndex.register(serverLevel, endpoint);
        }
    }

    public Direction attachedSide() {
        return getBlockState().getValue(UniversalArcaneConnectorBlock.FACING);
    }

    /**
     * Steps against the facing: with FACING north the target is the block one step south, at z +
     * 1.
     */
    public BlockPos attachedPosition() {
        return worldPosition.relative(attachedSide().getOpposite());
    }

    @Nullable
    private ServerLevel serverLevelWithExternalTarget() {
        // Skip unloaded chunks and targets that are arcane endpoints themselves.
        if (!(level instanceof ServerLevel serverLevel)) return null;

        BlockPos attachedPosition = attachedPosition();
        // Checked before getBlockEntity so a target in an unloaded chunk yields null instead of
        // being read.
        if (!serverLevel.hasChunkAt(attachedPosition)) return null;

        // Rejecting targets that are arcane endpoints keeps one connector from exposing another
        // endpoint's handlers, so connectors cannot chain through each other.
        return serverLevel.getBlockEntity(attachedPosition)
                instanceof NeoForgeArcaneEndpoint ? null
                        : serverLevel;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // All three must hold: a level is set, the connector's own chunk is present, and the block
        // entity has not been removed.
        return level != null
                && level.hasChunkAt(worldPosition)
                && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace relativeFace) {
        return attachedSide();
    }

    @Override
    @Nullable public EnergyHandler arcaneEnergy(MachineRelativeFace relativeFace) {
        // The capability is queried on attachedSide, which is the face of the target that touches
        // the connector, because the connector lies in the facing direction from the target.
        ServerLevel attachedLevel = serverLevelWithExternalTarget();
        return attachedLevel == null
                ? null
                : attachedLevel.getCapability(
                        Capabilities.Energy.BLOCK,
                        attachedPosition(),
                        attachedSide());
    }

    @Override
    @Nullable public ResourceHandler<ItemResource> arcaneItemInput(
            MachineRelativeFace relativeFace) {
        // Input and output both resolve through attachedItems, so they return the same handler.
        return attachedItems();
    }

    @Override
    @Nullable public ResourceHandler<ItemResource> arcaneItemOutput(
            MachineRelativeFace relativeFace) {
        return attachedItems();
    }

    @Nullable
    private ResourceHandler<ItemResource> attachedItems() {
        ServerLevel attachedLevel = serverLevelWithExternalTarget();
        return attachedLevel == null
                ? null
                : attachedLevel.getCapability(
                        Capabilities.Item.BLOCK,
                        attachedPosition(),
                        attachedSide());
    }
}

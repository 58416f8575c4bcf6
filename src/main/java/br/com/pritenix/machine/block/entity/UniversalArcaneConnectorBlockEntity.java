/*
 * Acts as an arcane endpoint that relays to the ordinary block it is attached to. serverTick
 * registers it with ArcaneEndpointIndex on every server tick. FACING gives the attached side, and
 * the target is the neighbour one step in the opposite direction. Energy and item requests return
 * that neighbour's NeoForge block capabilities on the attached side. They return null on a client,
 * when the neighbour's chunk is not loaded, or when the neighbour is itself an arcane endpoint.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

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

public final class UniversalArcaneConnectorBlockEntity extends BlockEntity implements NeoForgeArcaneEndpoint {
    public UniversalArcaneConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(), pos, state);
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            UniversalArcaneConnectorBlockEntity connector
    ) {
        if (level instanceof ServerLevel serverLevel) {
            ArcaneEndpointIndex.register(serverLevel, connector);
        }
    }

    public Direction attachedSide() {
        return getBlockState().getValue(UniversalArcaneConnectorBlock.FACING);
    }

    public BlockPos attachedPosition() {
        // The target sits behind the connector: with FACING UP, it is the block below.
        return worldPosition.relative(attachedSide().getOpposite());
    }

    /**
     * Null means there is nothing to relay to. The chunk check comes before the block entity there
     * is read.
     */
    private @Nullable ServerLevel serverLevelWithExternalTarget() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        BlockPos attachedPos = attachedPosition();
        if (!serverLevel.hasChunkAt(attachedPos)
                || serverLevel.getBlockEntity(attachedPos) instanceof NeoForgeArcaneEndpoint) {
            // An attached arcane endpoint is not relayed through this connector.
            return null;
        }
        return serverLevel;
    }

    @Override
    public net.minecraft.core.BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Every relative face maps to the single attached side.
        return attachedSide();
    }

    @Override
    public @Nullable EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // attachedSide is the neighbour's face that touches the connector. For example, with
        // FACING UP the capability is asked for on the top face of the block below.
        ServerLevel serverLevel = serverLevelWithExternalTarget();
        return serverLevel == null ? null : serverLevel.getCapability(
                Capabilities.Energy.BLOCK,
                attachedPosition(),
                attachedSide()
        );
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output both resolve to the neighbour's one item handler.
        return attachedItems();
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return attachedItems();
    }

    private @Nullable ResourceHandler<ItemResource> attachedItems() {
        ServerLevel serverLevel = serverLevelWithExternalTarget();
        return serverLevel == null ? null : serverLevel.getCapability(
                Capabilities.Item.BLOCK,
                attachedPosition(),
                attachedSide()
        );
    }
}

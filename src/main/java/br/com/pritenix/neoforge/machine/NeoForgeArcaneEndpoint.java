package br.com.pritenix.neoforge.machine;

import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneCurrentEndpoint;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * Uniform access to an active endpoint's current faces and resource handlers.
 */
public interface NeoForgeArcaneEndpoint extends ArcaneCurrentEndpoint {
    /**
     * Which kind of endpoint this is; the other accessors answer per current face of that
     * endpoint.
     */
    ArcaneEndpointType arcaneEndpointType();

    /**
     * Maps a face given relative to the machine onto the world direction it faces now, so handler
     * lookups can be tied to a side.
     */
    Direction arcaneWorldFace(MachineRelativeFace face);

    /** Energy handler for this current face, or null when this face has no energy presentation. */
    @Nullable
    EnergyHandler arcaneEnergy(MachineRelativeFace face);

    /** Item input for this current face, or null when the face does not permit input. */
    @Nullable
    ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face);

    /** Item output for this current face, or null when extraction is impossible. */
    @Nullable
    ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face);
}

/*
 * Contract an arcane endpoint implements so callers can look up, for each machine-relative face,
 * the matching world direction and its energy, item-input and item-output handlers. Any of the
 * three handlers may be null.
 */
package br.com.pritenix.machine.arcane;

import br.com.pritenix.machine.MachineRelativeFace;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/** Per-face energy and item handlers an arcane endpoint exposes. */
public interface NeoForgeArcaneEndpoint extends ArcaneCurrentEndpoint {
    ArcaneEndpointType arcaneEndpointType();

    Direction arcaneWorldFace(MachineRelativeFace face);

    @Nullable EnergyHandler arcaneEnergy(MachineRelativeFace face);

    @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face);

    @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face);
}

// Stand-in for FML's FMLCommonSetupEvent: posted on the mod bus after registration; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}

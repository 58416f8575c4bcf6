// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus when the client starts; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}

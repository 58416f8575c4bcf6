/*
 * Mod-bus event through which tests and environments are registered: each environment definition
 * comes back wrapped in a direct holder, and each test is passed on to PortGameTests under its id.
 */
package br.com.pritenix.port.gametest;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Port shim for the game test registration event.
 */
public final class RegisterGameTestsEvent extends Event implements IModBusEvent {
    RegisterGameTestsEvent() {
    }

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(
        ResourceLocation id,
        TestEnvironmentDefinition<?> definition) {
        return Holder.direct(definition);
    }

    public void registerTest(ResourceLocation id, FunctionGameTestInstance test) {
        PortGameTests.test(id, test);
    }
}

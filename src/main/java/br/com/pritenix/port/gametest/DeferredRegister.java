/*
 * Mimics the NeoForge DeferredRegister API for GameTest code, but accepts only the two marker
 * registries in PortGameTests, checked by reference identity. Registering on the function registry
 * hands the supplier to PortGameTests so the generator can find it by id; either kind returns a
 * holder keyed under the test-function registry key. Registering on an event bus installs the
 * GameTest hooks there.
 */
package br.com.pritenix.port.gametest;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Minimal shape of NeoForge's {@code DeferredRegister} for the test-only
 * function and test-environment registries.
 */
public final class DeferredRegister<T> {
    private final String namespace;
    private final boolean functions;

    private DeferredRegister(String namespace, boolean functions) {
        this.namespace = namespace;
        this.functions = functions;
    }

    public static <T> DeferredRegister<T> create(Object registry, String namespace) {
        if (registry != PortGameTests.TEST_FUNCTION_REGISTRY
                && registry != PortGameTests.TEST_ENVIRONMENT_TYPE_REGISTRY) {
            throw new IllegalArgumentException(
                    "Only the test function and environment type registries are ported for GameTests");
        }
        return new DeferredRegister<>(namespace, registry == PortGameTests.TEST_FUNCTION_REGISTRY);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        // Only the function registry records anything; an environment-type register just returns a
        // holder. The unchecked supplier cast holds only when T is the GameTest function type.
        if (functions) {
            PortGameTests.function(id, (Supplier<? extends Consumer<GameTestHelper>>) supplier);
        }
        ResourceKey<T> key = (ResourceKey<T>) (ResourceKey<?>) ResourceKey.create(PortGameTests.TEST_FUNCTION, id);
        return new DeferredHolder<>(key, supplier);
    }

    public void register(IEventBus bus) {
        PortGameTests.install(bus);
    }
}

package br.com.pritenix.port.gametest;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;

/** Function-backed GameTest payload. */
public record FunctionGameTestInstance(
        ResourceKey<Consumer<GameTestHelper>> function,
        TestData<Holder<TestEnvironmentDefinition<?>>> info) {
}

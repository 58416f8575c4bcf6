/*
 * Defines test environments as paired setup and teardown steps around a game test. prepare takes
 * an environment object and, when it is a holder of a definition, runs setup at once. It also
 * registers a listener that runs teardown with the saved setup value when the test passes or
 * fails. SetGameRules applies a game rule map and later reapplies what that apply returned, while
 * AllOf chains several definitions and keeps one saved value per definition.
 */
package br.com.pritenix.port.gametest;

import br.com.pritenix.port.world.GameRuleMap;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestListener;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.server.level.ServerLevel;

/**
 * Port shim for the game test environment API.
 */
public interface TestEnvironmentDefinition<S> {
    S setup(ServerLevel level);

    void teardown(ServerLevel level, S saved);

    default MapCodec<? extends TestEnvironmentDefinition<S>> codec() {
        return null;
    }

    /**
     * Anything that is not a holder wrapping a definition, including null, is ignored, so the test
     * then runs with no setup and no teardown.
     */
    static void prepare(GameTestHelper helper, Object environment) {
        if (environment instanceof Holder<?> holder
            && holder.value() instanceof TestEnvironmentDefinition<?> definition) {
            start(helper, definition);
        }
    }

    /**
     * A generic helper binds the wildcard type, so the value setup returns can be handed back to
     * teardown of the same definition without a cast.
     */
    private static <S> void start(GameTestHelper helper, TestEnvironmentDefinition<S> definition) {
        ServerLevel level = helper.getLevel();
        // Setup runs here, before the listener is attached, so if it throws no teardown is
        // registered.
        S saved = definition.setup(level);
        helper.testInfo.addListener(new GameTestListener() {
            @Override
            public void testStructureLoaded(GameTestInfo testInfo) {
            }

            @Override
            public void testPassed(GameTestInfo testInfo, GameTestRunner runner) {
                definition.teardown(level, saved);
            }

            @Override
            public void testFailed(GameTestInfo testInfo, GameTestRunner runner) {
                definition.teardown(level, saved);
            }

            @Override
            public void testAddedForRerun(GameTestInfo original, GameTestInfo copy, GameTestRunner runner) {
            }
        });
    }

    record SetGameRules(GameRuleMap gameRulesMap) implements TestEnvironmentDefinition<GameRuleMap> {
        @Override
        public GameRuleMap setup(ServerLevel level) {
            // The map returned by apply becomes the saved state and is applied again on teardown.
            return gameRulesMap.apply(level.getGameRules(), level.getServer());
        }

        @Override
        public void teardown(ServerLevel level, GameRuleMap saved) {
            saved.apply(level.getGameRules(), level.getServer());
        }
    }

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions)
        implements TestEnvironmentDefinition<List<Object>> {
        @SuppressWarnings("unchecked")
        public AllOf(TestEnvironmentDefinition<?>... definitions) {
            this(Arrays.stream(definitions).map(Holder::direct).toList());
        }

        @Override
        public List<Object> setup(ServerLevel level) {
            // Setups run in list order, and the resulting list is index-aligned with definitions,
            // which teardown relies on to pair each saved value with its own definition.
            return definitions.stream()
                .<Object>map(definition -> setupOne(definition.value(), level))
                .toList();
        }

        @Override
        public void teardown(ServerLevel level, List<Object> saved) {
            // Torn down in reverse order of setup.
            for (int i = definitions.size() - 1; i >= 0; i--) {
                // With definitions A, B and C this tears down C, then B, then A, each with the
                // saved value its own setup produced.
                teardownOne(definitions.get(i).value(), level, saved.get(i));
            }
        }

        @SuppressWarnings("unchecked")
        private static <S> S setupOne(TestEnvironmentDefinition<S> definition, ServerLevel level) {
            return definition.setup(level);
        }

        @SuppressWarnings("unchecked")
        private static <S> void teardownOne(TestEnvironmentDefinition<S> definition, ServerLevel level, Object saved) {
            definition.teardown(level, (S) saved);
        }
    }
}

package br.com.pritenix.port.gametest;

import java.lang.reflect.Field;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestListener;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.world.entity.Entity;

/**
 * Small shims a port needs wherever NeoForge offers no equivalent.
 */
public final class PortTestHelpers {
    private PortTestHelpers() {
    }

    /**
     * Rewrites an entity's {@code provokedAt} to the current game time, looking the field up
     * through the class hierarchy. Does nothing when no class declares it, or when the first one
     * found is not a {@code long}.
     */
    public static void keepProvoked(Entity entity) {
        Class<?> type = entity.getClass();
        // Walks up from the runtime class and stops before Object. An entity with no such field is
        // left unchanged.
        while (type != null && type != Object.class) {
            try {
                Field field = type.getDeclaredField("provokedAt");
                // The search ends at the first class that declares the name. A long field of that
                // name higher up is never reached.
                if (field.getType() == long.class) {
                    field.setAccessible(true);
                    field.setLong(entity, entity.level().getGameTime());
                }
                return;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException denied) {
                // Fails loudly instead of leaving the field unchanged.
                throw new IllegalStateException(denied);
            }
        }
    }

    /**
     * Runs {@code action} when the test ends, whether it passed or failed.
     */
    public static void runBeforeTestEnd(GameTestHelper helper, Runnable action) {
        // The action runs from testPassed and from testFailed. Structure-load and rerun callbacks
        // do nothing.
        helper.testInfo.addListener(new GameTestListener() {
            @Override
            public void testStructureLoaded(GameTestInfo testInfo) {
            }

            @Override
            public void testPassed(GameTestInfo testInfo, GameTestRunner runner) {
                action.run();
            }

            @Override
            public void testFailed(GameTestInfo testInfo, GameTestRunner runner) {
                action.run();
            }

            @Override
            public void testAddedForRerun(GameTestInfo original, GameTestInfo copy, GameTestRunner runner) {
            }
        });
    }
}

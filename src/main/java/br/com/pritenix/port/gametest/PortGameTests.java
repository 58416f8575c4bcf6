/*
 * Keeps static tables of test function suppliers and test instances, filled through
 * DeferredRegister and test, and turns them into vanilla TestFunction objects when NeoForge asks
 * for GameTests. install hooks NeoForge's RegisterGameTestsEvent on a bus, posting the port's own
 * RegisterGameTestsEvent on that bus before registering this class, whose generator then reads the
 * tables. Table writes and the test snapshot are synchronized on the class.
 */
package br.com.pritenix.port.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Generates NeoForge GameTest functions from the registered function-backed tests.
 *
 * <p>Tests can be narrowed with the {@code pritenix.port.gametests} system
 * property, a comma-separated list of path prefixes.
 */
@GameTestHolder(PortGameTests.NAMESPACE)
public final class PortGameTests {
    static final String NAMESPACE = "arcane_realms";
    static final String STRUCTURE = "gametest/empty";
    /**
     * Marker objects only; DeferredRegister.create compares against them by reference.
     */
    public static final Object TEST_FUNCTION_REGISTRY = new Object();
    public static final Object TEST_ENVIRONMENT_TYPE_REGISTRY = new Object();
    public static final ResourceKey<Registry<Consumer<GameTestHelper>>> TEST_FUNCTION = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath(NAMESPACE, "port_test_function"));
    private static final Map<ResourceLocation, Supplier<? extends Consumer<GameTestHelper>>> FUNCTIONS =
            new LinkedHashMap<>();
    private static final Map<ResourceLocation, FunctionGameTestInstance> TESTS = new LinkedHashMap<>();
    private static final List<IEventBus> INSTALLED = new ArrayList<>();
    /**
     * Written by generate under each generated test name and read by padding without the class
     * lock, unlike the other tables.
     */
    private static final Map<String, Integer> PADDING = new ConcurrentHashMap<>();

    private PortGameTests() {
    }

    static synchronized void function(ResourceLocation id, Supplier<? extends Consumer<GameTestHelper>> function) {
        FUNCTIONS.put(id, function);
    }

    static synchronized void test(ResourceLocation id, FunctionGameTestInstance instance) {
        TESTS.put(id, instance);
    }

    static synchronized void install(IEventBus bus) {
        // A bus already in INSTALLED is skipped, so repeated register calls on one bus add the
        // listener only once.
        if (INSTALLED.contains(bus)) {
            return;
        }
        INSTALLED.add(bus);
        PortTestChunks.install(bus);
        bus.addListener((net.neoforged.neoforge.event.RegisterGameTestsEvent event) -> {
            bus.post(new RegisterGameTestsEvent());
            event.register(PortGameTests.class);
        });
    }

    @GameTestGenerator
    public static Collection<TestFunction> generate() {
        List<TestFunction> functions = new ArrayList<>();
        List<Map.Entry<ResourceLocation, FunctionGameTestInstance>> tests;
        synchronized (PortGameTests.class) {
            // Copies the entries under the lock so sorting and filtering work on a snapshot rather
            // than the live map.
            tests = new ArrayList<>(TESTS.entrySet());
        }
        // Sorting by the full id string gives an order that does not depend on registration order.
        tests.sort(Comparator.comparing((Map.Entry<ResourceLocation, FunctionGameTestInstance> entry) ->
                entry.getKey().toString()));
        // Property example: "magic/, combat" trims to [magic/, combat], keeping
        // arcane_realms:magic/fireball and dropping arcane_realms:mining/drill; a blank or missing
        // property keeps all tests.
        List<String> only = Arrays.stream(System.getProperty("pritenix.port.gametests", "").split(","))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .toList();
        if (!only.isEmpty()) {
            tests.removeIf(entry -> only.stream()
                    .noneMatch(prefix -> entry.getKey().getPath().startsWith(prefix)));
        }
        for (Map.Entry<ResourceLocation, FunctionGameTestInstance> entry : tests) {
            ResourceLocation id = entry.getKey();
            FunctionGameTestInstance instance = entry.getValue();
            Supplier<? extends Consumer<net.minecraft.gametest.framework.GameTestHelper>> supplier =
                    FUNCTIONS.get(instance.function().location());
            // A test naming a function no DeferredRegister recorded makes the whole generation
            // fail, not just that test.
            if (supplier == null) {
                throw new IllegalStateException("GameTest " + id + " names an unregistered function "
                        + instance.function().location());
            }
            TestData<?> data = instance.info();
            // arcane_realms:magic/fire_ball becomes arcane_realms.magic.fire_ball, passed as both
            // of the first two name arguments below.
            String name = id.getNamespace() + "." + id.getPath().replace('/', '.');
            PADDING.put(name, data.padding());
            // Every test uses the namespace's empty structure here; the structure named in the
            // test data is placed by PortTestArea instead.
            functions.add(new TestFunction(name, name, id.getNamespace() + ":" + STRUCTURE,
                    data.rotation(), data.maxTicks(), data.setupTicks(), data.required(), data.manualOnly(),
                    data.maxAttempts(), data.requiredSuccesses(), data.skyAccess(), helper -> {
                        // Each run prepares the area and environment before fetching the function
                        // from its supplier and running it.
                        PortTestArea.prepare(helper, data.padding(), data.skyAccess(), data.structure());
                        TestEnvironmentDefinition.prepare(helper, data.environment());
                        supplier.get().accept(helper);
                    }));
        }
        return functions;
    }

    /**
     * Returns 0 for any name generate has not produced.
     */
    static int padding(String testName) {
        return PADDING.getOrDefault(testName, 0);
    }
}

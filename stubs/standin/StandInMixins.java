// Stand-in for the mixin framework's part: reads the mixin configs that the mod's neoforge.mods.toml names and, for
// each mixin of a game class, keeps its @Inject handlers at HEAD and TAIL, which the stand-in game class calls, with
// the target method's arguments, at the head of the target method and where it returns. A mixin's code takes itself
// for its target ((Target) (Object) this), so the mixin class is loaded once more as a subclass of the target, and
// the game object is made from that class.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInMixins {
    private static final String MIXIN_ANNOTATION = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final Map<String, List<Method>> HANDLERS = new HashMap<>();

    private StandInMixins() {
    }

    /** The game object of the class, made from the last mixin that targets it, or from the class itself. */
    public static <T> T create(Class<T> target) {
        try {
            Class<?> current = target;
            for (String mixin : mixinClasses()) {
                byte[] bytes = read(mixin.replace('.', '/') + ".class");
                List<String> targets = new ArrayList<>();
                // The library merges a mixin into its target class; here each matching mixin
                // becomes a subclass of the class before it.
                byte[] applied = asSubclass(bytes, Type.getInternalName(current), targets);
                if (targets.contains(Type.getInternalName(target))) {
                    current = new Loader(current.getClassLoader()).define(mixin, applied);
                    for (Method method : current.getDeclaredMethods()) {
                        addHandler(target, method);
                    }
                }
            }
            return target.cast(current.getConstructor().newInstance());
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Could not apply the mixins of " + target.getName(), exception);
        }
    }

    /** Runs the HEAD handlers injected into the target's method; true when one of them cancelled the method. */
    public static boolean head(Class<?> target, Object instance, String method, Object... args) {
        return run(target, instance, method, "HEAD", args);
    }

    /** Runs the TAIL handlers injected into the target's method, where it returns. */
    public static void tail(Class<?> target, Object instance, String method, Object... args) {
        run(target, instance, method, "TAIL", args);
    }

    private static boolean run(Class<?> target, Object instance, String method, String at, Object... args) {
        for (Method handler : HANDLERS.getOrDefault(target.getName() + "#" + method + "@" + at, List.of())) {
            CallbackInfo callback = new CallbackInfo(method, handler.getAnnotation(Inject.class).cancellable());
            Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
            handlerArgs[args.length] = callback;
            try {
                handler.invoke(instance, handlerArgs);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Mixin handler " + handler + " failed", exception);
            }
            if (callback.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    private static void addHandler(Class<?> target, Method method) {
        Inject inject = method.getAnnotation(Inject.class);
        if (inject == null) {
            return;
        }
        method.setAccessible(true);
        for (var at : inject.at()) {
            // Unlike the Mixin library, which also injects at RETURN, INVOKE and other points,
            // this stub takes only HEAD and TAIL and throws for the rest.
            if (!List.of("HEAD", "TAIL").contains(at.value())) {
                throw new IllegalStateException("The stand-in injects only at HEAD and TAIL, not " + at.value() + " (" + method + ")");
            }
            for (String name : inject.method()) {
                HANDLERS.computeIfAbsent(target.getName() + "#" + name + "@" + at.value(), key -> new ArrayList<>()).add(method);
            }
        }
    }

    /** Each config named by a [[mixins]] entry of the mod's neoforge.mods.toml: its package, common and client mixins. */
    private static List<String> mixinClasses() throws IOException {
        List<String> classes = new ArrayList<>();
        Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"")
                .matcher(new String(read("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8));
        while (config.find()) {
            JsonObject json = JsonParser.parseString(new String(read(config.group(1)), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            // Only the mixins and client lists are read, so client mixins always apply and server
            // ones never do, while the library applies each by side.
            for (String list : List.of("mixins", "client")) {
                for (JsonElement name : json.has(list) ? json.getAsJsonArray(list) : new JsonArray()) {
                    classes.add(pkg + "." + name.getAsString());
                }
            }
        }
        return classes;
    }

    /** The mixin class made concrete and extending superName; its @Mixin targets go into targets. */
    private static byte[] asSubclass(byte[] mixin, String superName, List<String> targets) {
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(mixin).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            private String oldSuper;

            @Override
            public void visit(int version, int access, String name, String signature, String superclass, String[] interfaces) {
                oldSuper = superclass;
                super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, null, superName, interfaces);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                AnnotationVisitor visitor = super.visitAnnotation(descriptor, visible);
                return !descriptor.equals(MIXIN_ANNOTATION) ? visitor : new AnnotationVisitor(Opcodes.ASM9, visitor) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9, super.visitArray(name)) {
                            @Override
                            public void visit(String unused, Object value) {
                                if (value instanceof Type type) {
                                    targets.add(type.getInternalName());
                                }
                                super.visit(unused, value);
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                MethodVisitor visitor = super.visitMethod(access, name, descriptor, signature, exceptions);
                return !name.equals("<init>") ? visitor : new MethodVisitor(Opcodes.ASM9, visitor) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String method, String desc, boolean isInterface) {
                        boolean superInit = opcode == Opcodes.INVOKESPECIAL && owner.equals(oldSuper) && method.equals("<init>");
                        super.visitMethodInsn(opcode, superInit ? superName : owner, method, desc, isInterface);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = StandInMixins.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("No resource " + resource);
            }
            return in.readAllBytes();
        }
    }

    private static final class Loader extends ClassLoader {
        private Loader(ClassLoader parent) {
            super(parent);
        }

        private Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}

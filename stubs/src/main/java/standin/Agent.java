// Stand-in for Fabric Loader's mixin bootstrap: starts Mixin and weaves every application class as it loads.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "standin/",
            "org/spongepowered/", "org/objectweb/", "com/google/", "org/joml/", "org/junit/", "org/opentest4j/",
            "org/apiguardian/", "org/apache/maven/"};
    private static volatile Throwable failure;
    private static final java.util.Set<String> woven = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private Agent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = new Gson().fromJson(in, JsonObject.class).get("mixins");
                if (mixins == null) continue;
                for (JsonElement entry : mixins.getAsJsonArray()) {
                    // Every listed config is added, and the side is always client; Fabric Loader
                    // reads the environment field of an object entry and skips configs meant for
                    // the other side.
                    Mixins.addConfiguration(entry.isJsonObject()
                            ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || skipped(name)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (out != bytes) woven.add(name.replace('/', '.'));
                    return out;
                } catch (Throwable t) {
                    t.printStackTrace();
                    // The class then loads unwoven, and only the first error is kept for
                    // rethrowFailure; Fabric Loader instead fails the class load.
                    if (failure == null) failure = t;
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** The classes that a mixin changed. */
    public static java.util.Set<String> woven() { return new java.util.TreeSet<>(woven); }

    /** Throws the first error a mixin raised while being applied, if any. */
    public static void rethrowFailure() {
        Throwable t = failure;
        if (t != null) throw new IllegalStateException("mixin failed to apply: " + t, t);
    }
}

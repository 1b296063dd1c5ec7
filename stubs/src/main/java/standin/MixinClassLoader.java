// Stand-in host (plain): the transforming class loader that applies mixins as game and mod classes load.
package standin;

import java.io.IOException;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Defines the application's classes itself (so Mixin sees every target as it loads) and leaves the
// JDK, the libraries and this plumbing to the parent, so they stay one copy shared with the host.
public final class MixinClassLoader extends ClassLoader {
    private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.apache.logging.", "kotlin.", "io.netty.",
            "org.lwjgl.", "net.neoforged.bus.", "net.jodah.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "org.jetbrains.annotations.", "org.intellij.", "org.apache.maven.", "standin.Mixin"};
    private IMixinTransformer transformer;

    static { registerAsParallelCapable(); }

    // Public for -Djava.system.class.loader (the tests run so): Mixin then boots at the first class
    // this loader defines, from the configs neoforge.mods.toml names.
    public MixinClassLoader(ClassLoader parent) {
        super("standin-mixin", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : SHARED) if (name.startsWith(p)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (transformer == null) MixinBoot.boot(MixinBoot.modsTomlConfigs());
                byte[] b;
                try {
                    b = MixinHost.bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // Absent from the class path: maybe a class Mixin generates, else the parent's (or a CNFE).
                b = b != null ? transformer.transformClassBytes(name, name, b)
                        : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (b == null) return super.loadClass(name, resolve);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}

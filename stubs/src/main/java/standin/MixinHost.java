// Stand-in host (plain): the Mixin service, its bootstrap, global properties and class/bytecode providers.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.ReEntranceLock;

// One class for every service interface: ServiceLoader makes a separate instance per interface, so state is static.
public final class MixinHost implements IMixinService, IMixinServiceBootstrap, IGlobalPropertyService,
        IClassProvider, IClassBytecodeProvider {
    static volatile IMixinTransformerFactory factory;
    static volatile ClassLoader loader; // the transforming loader, once MixinBoot made it
    private static final ClassLoader HOST = MixinHost.class.getClassLoader();
    private static final Map<Object, Object> PROPS = new ConcurrentHashMap<>();
    private static final Map<String, ILogger> LOGGERS = new ConcurrentHashMap<>();
    private static final ReEntranceLock LOCK = new ReEntranceLock(1);
    private record Key(String name) implements IPropertyKey {}

    // Mixin's console logger, cut to WARN and worse (on stderr) so the host's output stays what the player sees.
    private static final class Log extends LoggerAdapterConsole {
        Log(String id) { super(id); }
        @Override public void log(Level l, String msg, Object... args) { if (l.compareTo(Level.WARN) <= 0) super.log(l, msg, args); }
        @Override public void log(Level l, String msg, Throwable t) { if (l.compareTo(Level.WARN) <= 0) super.log(l, msg, t); }
    }

    // IMixinService / IMixinServiceBootstrap
    @Override public String getName() { return "standin"; }
    @Override public String getServiceClassName() { return MixinHost.class.getName(); }
    @Override public void bootstrap() {}
    @Override public boolean isValid() { return true; }
    @Override public void prepare() {}
    @Override public Phase getInitialPhase() { return Phase.PREINIT; }
    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) factory = f;
    }
    @Override public void init() {}
    @Override public void beginPhase() {}
    @Override public void checkEnv(Object bootSource) {}
    @Override public ReEntranceLock getReEntranceLock() { return LOCK; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual("standin"); }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    @Override public InputStream getResourceAsStream(String name) { return HOST.getResourceAsStream(name); }
    @Override public String getSideName() { return "CLIENT"; } // dist CLIENT, as in singleplayer
    @Override public CompatibilityLevel getMinCompatibilityLevel() { return CompatibilityLevel.JAVA_8; }
    @Override public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_21; }
    @Override public ILogger getLogger(String name) { return LOGGERS.computeIfAbsent(name, Log::new); }

    // IGlobalPropertyService
    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) PROPS.get(key); }
    @Override public void setProperty(IPropertyKey key, Object value) {
        if (value == null) PROPS.remove(key); else PROPS.put(key, value);
    }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T def) { return (T) PROPS.getOrDefault(key, def); }
    @Override public String getPropertyString(IPropertyKey key, String def) {
        Object v = PROPS.get(key);
        return v != null ? v.toString() : def;
    }

    // IClassProvider: game classes come from the transforming loader, Mixin's own agents from the host loader.
    @Deprecated @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
        return Class.forName(name, init, loader != null ? loader : HOST);
    }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
        return Class.forName(name, init, HOST);
    }

    // IClassBytecodeProvider: untransformed bytes straight from the class path.
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags)
            throws ClassNotFoundException, IOException {
        // The runTransformers flag is ignored, so the node is always built from the class file as
        // it sits on the class path, whereas Mixin's contract for this method is that true runs
        // the platform's transformers on the bytes first.
        byte[] bytes = bytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, flags);
        return node;
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = HOST.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}

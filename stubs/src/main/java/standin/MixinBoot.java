// Stand-in host (plain): Mixin start-up as FML does it, handing back the transforming class loader.
package standin;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinBoot {
    private static MixinClassLoader loader;
    private static final Set<String> CONFIGS = new HashSet<>();

    private MixinBoot() {}

    // Mixin can start only once per JVM, so later calls add any new configs and return the same loader.
    public static synchronized ClassLoader boot(String... mixinConfigs) {
        if (loader == null) MixinBootstrap.init();
        for (String cfg : mixinConfigs) if (CONFIGS.add(cfg)) Mixins.addConfiguration(cfg);
        if (loader == null) {
            // The game moves Mixin through INIT to DEFAULT before its classes load; gotoPhase is package-private.
            try {
                Method go = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
                go.setAccessible(true);
                go.invoke(null, Phase.INIT);
                go.invoke(null, Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin phase change failed", e);
            }
            if (MixinHost.factory == null) throw new IllegalStateException("Mixin offered no transformer factory");
            loader = new MixinClassLoader(MixinBoot.class.getClassLoader(), MixinHost.factory.createTransformer());
            MixinHost.loader = loader;
        }
        return loader;
    }
}

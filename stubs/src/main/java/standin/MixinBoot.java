// Stand-in host (plain): Mixin start-up as FML does it, handing back the transforming class loader.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

    /** The mixin configs that META-INF/neoforge.mods.toml names ({@code [[mixins]] config="…"}), as FML reads them. */
    public static String[] modsTomlConfigs() {
        try (InputStream in = MixinBoot.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return new String[0];
            Matcher m = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> out = new ArrayList<>();
            while (m.find()) out.add(m.group(1));
            return out.toArray(new String[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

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
            ClassLoader sys = ClassLoader.getSystemClassLoader();
            loader = sys instanceof MixinClassLoader m ? m : new MixinClassLoader(MixinBoot.class.getClassLoader());
            MixinHost.loader = loader;
            loader.setTransformer(MixinHost.factory.createTransformer());
        }
        return loader;
    }
}

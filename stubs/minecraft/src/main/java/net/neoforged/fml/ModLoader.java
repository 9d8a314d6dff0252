// Stand-in for FML's mod loading: finds the @Mod classes of every classpath entry with a
package net.neoforged.fml;
// META-INF/neoforge.mods.toml, constructs them and fires the start-up events in the game's order (see README).

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<ModContainer> MODS = new ArrayList<>();
    /** The roots (folders, or jar file systems) of the loaded mods, where their data files are read. */
    public static final List<Path> MOD_ROOTS = new ArrayList<>();

    public static synchronized void load() {
        if (!MODS.isEmpty()) return;
        Items.AIR.asItem();
        for (DyeColor color : DyeColor.values()) Tags.Items.DYES.bind(DyeItem.byColor(color));
        List<String> modIds = new ArrayList<>();
        List<Class<?>> modClasses = new ArrayList<>();
        try {
            ClassLoader loader = ModLoader.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Path toml = url.getProtocol().equals("jar")
                        ? FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/META-INF/neoforge.mods.toml")
                        : Path.of(url.toURI());
                Path root = toml.getParent().getParent();
                MOD_ROOTS.add(root);
                Matcher matcher = MOD_ID.matcher(Files.readString(toml));
                while (matcher.find()) modIds.add(matcher.group(1));
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(file).toString().replace('/', '.');
                        if (!name.endsWith(".class")) continue;
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                        if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Language.load(modIds);
        // The host runs the client and the server in one process, so mods of both dists load.
        modClasses.sort((a, b) -> a.getName().compareTo(b.getName()));
        for (Class<?> type : modClasses) {
            ModContainer container = construct(type);
            if (!MODS.contains(container)) MODS.add(container);
        }

        BuiltInRegistries.REGISTRY.forEach((key, registry) -> post(new RegisterEvent(key, registry)));
        post(new RegisterCapabilitiesEvent());
        // Fired once per tab at start-up; in the game it fires whenever a tab's contents are
        // rebuilt.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
            post(new BuildCreativeModeTabContentsEvent(tab, key));
        }
        post(new RegisterPayloadHandlersEvent());
        post(new EntityRenderersEvent.RegisterRenderers());
        post(new RegisterColorHandlersEvent.Item());
    }

    public static List<ModContainer> getMods() { return MODS; }

    private static void post(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static ModContainer construct(Class<?> type) {
        String modId = type.getAnnotation(Mod.class).value();
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = MODS.stream().filter(m -> m.getModId().equals(modId)).findFirst()
                .orElseGet(() -> new ModContainer(modId, bus));
        try {
            // Uses whichever public constructor comes first; FML requires a mod class to have
            // exactly one.
            for (Constructor<?> ctor : type.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = params[i] == IEventBus.class ? container.getEventBus() : params[i] == ModContainer.class ? container : null;
                    // Only IEventBus and ModContainer parameters are filled; FML also injects
                    // Dist, so a constructor taking it fails here.
                    if (args[i] == null) throw new IllegalStateException("Unsupported @Mod constructor in " + type);
                }
                ctor.newInstance(args);
                return container;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type, e);
        }
        throw new IllegalStateException("No public constructor in " + type);
    }
}

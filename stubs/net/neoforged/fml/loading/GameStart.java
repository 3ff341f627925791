// Stand-in for NeoForge's net.neoforged.fml.loading.GameStart (the loader's start): finds the mod on the class path, registers it, builds server, player and client, ticks them, and stops the game.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameStart {
    private static final String MOD_PACKAGE = "com/garrilin";
    /** The vanilla holders whose static init fills the registries, as the game's Bootstrap does before mods load. */
    private static final String[] VANILLA = {"net.minecraft.sounds.SoundEvents", "net.minecraft.core.component.DataComponents",
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.EntityTypes",
        "net.minecraft.world.item.Items", "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.item.crafting.RecipeSerializer", "net.minecraft.world.item.CreativeModeTabs"};

    static {
        // The event bus logs through log4j-api; its simple logger stands in for log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final IEventBus MOD_BUS = BusBuilder.builder().markerType(IModBusEvent.class).build();
    /** What loading the mod did (once per process), and the subscriber classes found. */
    private static final List<String> LOAD_LOG = new ArrayList<>();
    private static List<Class<?>> subscribers;
    private static final Set<Class<?>> SUBSCRIBED = new HashSet<>();

    public final Dist dist;
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    /** The client when booted as one, else null. */
    public Minecraft client;
    public int ticks;
    /** What the start did, line by line, for main's report. */
    public final List<String> log = new ArrayList<>();

    private GameStart(boolean client) {
        dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }

    public static void main(String[] args) {
        boolean client = !Arrays.asList(args).contains("--server");
        boolean selfTest = Boolean.getBoolean("garrilin.selftest") || Boolean.getBoolean("garrilin.selftest.ladder")
                || Boolean.getBoolean("garrilin.selftest.raids");
        int ticks = selfTest ? 20 * 60 * 10 : 100;
        for (String a : args) if (a.matches("\\d+")) ticks = Integer.parseInt(a);
        GameStart game = boot(client);
        game.log.forEach(System.out::println);
        if (game.client != null) game.client.showTitleScreen(); // the game opens on the title screen
        for (int i = 0; i < ticks && game.running(); i++) {
            game.tick();
            if (game.client != null) game.client.renderFrame();
        }
        game.stop();
        System.out.println("ticks run: " + game.ticks + " (server tick count " + game.server.getTickCount() + ")"
                + (game.client != null ? ", frames rendered: " + game.client.framesRendered : ""));
        System.out.println("entities in the overworld: " + game.level.getAllEntities().size());
        System.out.println("payloads delivered: " + (NetworkRegistry.DELIVERED.isEmpty() ? "none" : NetworkRegistry.DELIVERED));
    }

    /** Loads the mod the way the game does and builds a world with one player (and the client when client is true). */
    public static GameStart boot(boolean client) {
        GameStart game = new GameStart(client);
        try {
            game.load();
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not start the mod", e);
        }
        return game;
    }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tickServer();
        if (client != null) client.tick();
        ticks++;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** The game stops: each player logs out, then the levels unload (the server's, then the client's). */
    public void stop() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        for (ServerLevel l : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(l));
        if (client != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
    }

    /**
     * The mod loads once per process (as in the game); every boot gets a fresh server, level, player and client.
     * A client boot after a server-only one adds the client subscribers then.
     */
    private void load() throws ReflectiveOperationException, IOException, URISyntaxException {
        synchronized (GameStart.class) {
            if (subscribers == null) loadMod();
            else subscribeAll(dist, LOAD_LOG);
            log.addAll(LOAD_LOG);
        }
        // A client boot builds an integrated server with a world and player at once. In the game,
        // a client starts an integrated server only when a world is opened.
        server = dist == Dist.CLIENT ? new IntegratedServer() : new MinecraftServer();
        level = server.overworld();
        post(NeoForge.EVENT_BUS, new RegisterCommandsEvent(server.getCommands().getDispatcher()), log);
        player = new ServerPlayer(server, level, "Player");
        level.addFreshEntity(player);
        log.add("server up: overworld with player " + player.getName().getString());
        if (dist == Dist.CLIENT) {
            client = Minecraft.start(server, player);
            client.postClientRegistration(MOD_BUS);
            log.add("posted the client registration events");
            post(MOD_BUS, new FMLClientSetupEvent(), log);
            Minecraft mc = client;
            NetworkRegistry.connect(player, () -> mc.player);
        } else {
            NetworkRegistry.connect(player, null);
        }
    }

    /** Vanilla bootstrap, the @Mod class's construction, subscribers, registry, attribute and payload events. */
    private void loadMod() throws ReflectiveOperationException, IOException, URISyntaxException {
        ClassLoader loader = GameStart.class.getClassLoader();
        for (String name : VANILLA) Class.forName(name, true, loader);
        Class<?> modClass = null;
        List<Class<?>> found = new ArrayList<>();
        // Candidate classes come from scan, which searches raw class-file bytes in the mod
        // package's directories for the annotation descriptors. NeoForge takes @Mod and
        // @EventBusSubscriber classes from the annotation data of its mod-file scan.
        for (String name : scan(loader)) {
            Class<?> c = Class.forName(name, false, loader);
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
            if (c.isAnnotationPresent(EventBusSubscriber.class)) found.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class under " + MOD_PACKAGE + " on the class path");
        LOAD_LOG.add("GameStart (" + dist + "): mod " + modClass.getAnnotation(Mod.class).value() + " = " + modClass.getName());

        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            // Any parameter other than IEventBus or Dist gets null here, whereas NeoForge also
            // injects the mod's ModContainer.
            args[i] = type == IEventBus.class ? MOD_BUS : type == Dist.class ? dist : null;
        }
        construct(constructor, args);
        subscribers = found;
        subscribeAll(dist, LOAD_LOG);

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) post(MOD_BUS, new RegisterEvent(registry.key(), registry), LOAD_LOG);
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            long mine = registry.keySet().stream().filter(id -> !id.getNamespace().equals("minecraft")).count();
            LOAD_LOG.add("registry " + registry.key().identifier() + ": " + registry.size() + " entries, " + mine + " from the mod");
        }
        post(MOD_BUS, new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS), LOAD_LOG);
        post(MOD_BUS, new RegisterPayloadHandlersEvent(), LOAD_LOG);
        LOAD_LOG.add("payload types registered: " + NetworkRegistry.registeredPayloads());
    }

    private static void subscribeAll(Dist dist, List<String> log) {
        for (Class<?> c : subscribers) {
            // Subscribers are filtered by Dist only. The modid attribute is never read here, while
            // NeoForge uses it to tie a subscriber class to its mod.
            if (Arrays.asList(c.getAnnotation(EventBusSubscriber.class).value()).contains(dist) && SUBSCRIBED.add(c)) {
                log.add("subscriber " + c.getName() + ": " + subscribe(c) + " listeners");
            }
        }
    }

    private static void construct(Constructor<?> constructor, Object[] args) throws ReflectiveOperationException {
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    private static void post(IEventBus bus, Event event, List<String> log) {
        bus.post(event);
        log.add("posted " + event.getClass().getName().replaceFirst(".*\\.", "")
                + (event instanceof RegisterEvent r ? " " + r.getRegistryKey().identifier() : ""));
    }

    /** Puts each static @SubscribeEvent method on the mod bus (IModBusEvent types) or the game bus; returns how many. */
    private static int subscribe(Class<?> owner) {
        int count = 0;
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must be static and take one event");
            }
            Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
            m.setAccessible(true);
            listen(IModBusEvent.class.isAssignableFrom(type) ? MOD_BUS : NeoForge.EVENT_BUS, sub, type, m);
            count++;
        }
        return count;
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent sub, Class<T> type, Method m) {
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            }
        });
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException r) return r;
        if (cause instanceof Error err) throw err;
        return new IllegalStateException(cause);
    }

    /** Whether the client (if any) has not been told to stop. */
    private boolean running() {
        return client == null || client.isRunning();
    }

    /** Names of the classes under the mod's package whose class file names @Mod or @EventBusSubscriber, from class directories. */
    private static List<String> scan(ClassLoader loader) throws IOException, URISyntaxException {
        Map<String, byte[]> classes = new TreeMap<>();
        Enumeration<URL> roots = loader.getResources(MOD_PACKAGE);
        for (URL url : Collections.list(roots)) {
            Path dir = Paths.get(url.toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    classes.putIfAbsent(MOD_PACKAGE + "/" + dir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                }
            }
        }
        List<String> names = new ArrayList<>();
        classes.forEach((file, bytes) -> {
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (text.contains("Lnet/neoforged/fml/common/Mod;") || text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
            }
        });
        return names;
    }
}

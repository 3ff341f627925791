// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client of the one-process game: level copy, local player, options and keys, GUI and screen, renderers; tick() mirrors the server, renderFrame() records a frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.CustomBlockOutlineRenderer;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.FrameGraphSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public HitResult hitResult;

    private final MinecraftServer server;
    private ResourceManager resourceManager = ResourceManager.onClassPath("assets");
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    /**
     * The GUI size is fixed at 427 by 240 here, where the game takes it from the window and the
     * GUI scale.
     */
    private final int windowWidth = 427;
    private final int windowHeight = 240;

    /** What the mod registered on the client, kept for look-up. */
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRendererProviders = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();
    public final Map<Identifier, PreparableReloadListener> reloadListeners = new LinkedHashMap<>();

    /** What the last frame drew: level submissions, hand submissions and the GUI. */
    public SubmitNodeStorage lastFrame = new SubmitNodeStorage();
    public GuiGraphicsExtractor lastGui = new GuiGraphicsExtractor(427, 240);
    public final QuadParticleRenderState lastParticles = new QuadParticleRenderState();
    public int framesRendered;
    public int ticks;

    /** Where the mouse is over the GUI, for screens drawn by renderFrame. */
    public int mouseX = -1, mouseY = -1;
    private boolean running = true;
    private boolean paused;

    private Minecraft(MinecraftServer server, ServerPlayer serverPlayer) {
        instance = this;
        this.server = server;
        this.gameDirectory = new File(System.getProperty("garrilin.gameDir", "run"));
        gameDirectory.mkdirs();
        this.gui = new Gui(this);
        this.particleEngine = new ParticleEngine(this);
        // Each vanilla HUD layer draws nothing here, so only layers that the mod registers put
        // anything in the GUI; in the game these layers draw the hotbar, health and the rest.
        for (Identifier id : VanillaGuiLayers.ALL) gui.layers().add(new Gui.Layer(id, (graphics, delta) -> {}));
        ClientPacketListener connection = new ClientPacketListener(this, serverPlayer);
        this.level = new ClientLevel(this, serverPlayer.level());
        this.player = new LocalPlayer(this, level, connection, serverPlayer.getName().getString());
        this.gameMode = new MultiPlayerGameMode(this, connection);
        connection.mirror();
    }

    /** Builds the client for a server and its player: a client level copying the server's, and the local player. */
    public static Minecraft start(MinecraftServer server, ServerPlayer serverPlayer) {
        return new Minecraft(server, serverPlayer);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Posts the client registration events on the mod bus in the game's order and builds what they registered. */
    public void postClientRegistration(IEventBus modBus) {
        // A new client starts from no registrations (tests may boot more than once in one process).
        net.neoforged.neoforge.client.extensions.common.IClientItemExtensions.BY_ITEM.clear();
        net.minecraft.client.gui.screens.MenuScreens.all().clear();
        RegisterRenderStateModifiersEvent.modifiers().clear();
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRendererProviders, blockEntityRendererProviders));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterRenderStateModifiersEvent());
        modBus.post(new ModelEvent.RegisterLoaders(modelManager));
        modBus.post(new ModelEvent.RegisterStandalone(modelManager));
        modBus.post(new RegisterParticleProvidersEvent(particleEngine));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterGuiLayersEvent(gui.layers()));
        modBus.post(new AddClientReloadListenersEvent(reloadListeners));
        reloadResources(resourceManager);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher,
                itemModelResolver, entityModels, modelManager, font);
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : entityRendererProviders.entrySet()) {
            entityRenderDispatcher.setRenderer(e.getKey(), e.getValue().create(context));
        }
        entityRenderDispatcher.setPlayerRenderer(PlayerModelType.WIDE, new AvatarRenderer<>(context, false));
        entityRenderDispatcher.setPlayerRenderer(PlayerModelType.SLIM, new AvatarRenderer<>(context, true));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(entityModels, itemModelResolver, font);
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> e : blockEntityRendererProviders.entrySet()) {
            blockEntityRenderers.put(e.getKey(), e.getValue().create(blockContext));
        }
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher, context));
    }

    /** Swaps in the new resources, hands every listener the shared state, bakes the models as the model
     *  manager prepares, then lets each listener apply, as the game's reload does. */
    public void reloadResources(ResourceManager manager) {
        // Runs to the end on the calling thread, where the game's reload prepares in the
        // background and applies later on the main thread.
        resourceManager = manager;
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(manager);
        for (PreparableReloadListener listener : reloadListeners.values()) listener.prepareSharedState(state);
        modelManager.bakeStandaloneModels();
        for (PreparableReloadListener listener : reloadListeners.values()) listener.reload(manager);
    }

    // ---- ticking

    /** One client tick: Pre event, keys, client entities (the local player reads its input in its own tick), mirror of the server, particles, Post event. */
    public void tick() {
        ticks++;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (gui.screen() != null) gui.screen().tick();
        if (level != null && player != null) {
            pick(1.0F);
            handleKeybinds();
            level.tickEntities();
            player.connection.mirror();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        for (int slot = 0; slot < 9; slot++) {
            if (options.keyHotbarSlots[slot].consumeClick() && gui.screen() == null) {
                player.getInventory().setSelectedSlot(slot);
            }
        }
        while (options.keyAttack.consumeClick()) {
            if (gui.screen() == null) startAttack();
        }
        // Only counted clicks use items here; the game also repeats the use every four ticks while
        // the key is held.
        while (options.keyUse.consumeClick()) {
            if (gui.screen() == null) startUseItem();
        }
        while (options.keyDrop.consumeClick()) {
            if (gui.screen() == null) {
                // Takes one item straight from the server player's selected slot, where the game's
                // client asks the server by packet and drops the whole stack with Control held.
                ServerPlayer sp = player.connection.serverPlayer();
                var dropped = sp.getInventory().removeItem(sp.getInventory().getSelectedSlot(), 1);
                if (!dropped.isEmpty()) sp.drop(dropped, false);
            }
        }
    }

    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                InputConstants.MOUSE_BUTTON_LEFT, options.keyAttack, InteractionHand.MAIN_HAND, true, false, false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
            return;
        }
        // A block under the crosshair only gets a swing here, where the game starts breaking it.
        if (hitResult instanceof EntityHitResult hit) gameMode.attack(player, hit.getEntity());
        else player.swing(InteractionHand.MAIN_HAND);
    }

    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                    InputConstants.MOUSE_BUTTON_RIGHT, options.keyUse, hand, false, true, false);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            if (hitResult instanceof EntityHitResult hit) {
                if (gameMode.interact(player, hit.getEntity(), hit, hand).consumesAction()) return;
            } else if (hitResult instanceof BlockHitResult hit && hitResult.getType() == HitResult.Type.BLOCK) {
                if (gameMode.useItemOn(player, hand, hit).consumesAction()) return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    /** What the player looks at within reach: the nearest entity box, else the block. */
    public void pick(float partialTick) {
        Entity viewer = player;
        // One reach of 4.5 serves blocks and entities alike, where the game uses the player's
        // block and entity interaction ranges (4.5 and 3 by default).
        double reach = 4.5;
        Vec3 eye = viewer.getEyePosition(partialTick);
        Vec3 look = viewer.getViewVector(partialTick);
        Vec3 end = eye.add(look.scale(reach));
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double best = hitResult.getType() == HitResult.Type.MISS ? reach * reach : hitResult.getLocation().distanceToSqr(eye);
        AABB around = viewer.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        for (Entity e : level.getEntitiesOfClass(Entity.class, around, e -> e != viewer && !e.isSpectator() && e.isPickable())) {
            var at = e.getBoundingBox().clip(eye, end);
            if (at.isPresent() && at.get().distanceToSqr(eye) < best) {
                best = at.get().distanceToSqr(eye);
                hitResult = new EntityHitResult(e, at.get());
            }
        }
    }

    // ---- keys

    /** A key pressed (true) or released on the keyboard: the InputEvent.Key, then the mappings bound to it. */
    public void keyPress(InputConstants.Key key, boolean down) {
        if (key.getType() == InputConstants.Type.KEYSYM) {
            NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, down ? 1 : 0, 0));
        }
        KeyMapping.set(key, down);
    }

    /** Presses and releases a mapping's key, as one click. */
    public void click(KeyMapping mapping) {
        keyPress(mapping.getKey(), true);
        keyPress(mapping.getKey(), false);
    }

    // ---- rendering

    /** One frame at partialTick: RenderFrameEvent.Pre, the level's entities, block entities and particles, hands and GUI, RenderFrameEvent.Post. */
    public void renderFrame(float partialTick) {
        // The ticks since the last frame are always given as 1 here, where the game measures them
        // by the clock.
        deltaTracker.set(partialTick, 1.0F);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        if (level != null && player != null) {
            gameRenderer.mainCamera().setup(player, !options.getCameraType().isFirstPerson(), partialTick);
            NeoForge.EVENT_BUS.post(new FrameGraphSetupEvent());
            renderLevel(partialTick);
            renderHands(partialTick);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(windowWidth, windowHeight);
        if (level != null && !options.hideGui) gui.extractRenderState(graphics, deltaTracker);
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        lastGui = graphics;
        framesRendered++;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
    }

    public void renderFrame() {
        renderFrame(1.0F);
    }

    /** A left click at a GUI position on the open screen; true when something took it. */
    public boolean clickScreen(double x, double y) {
        Screen screen = gui.screen();
        return screen != null && screen.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(x, y, 0), false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderLevel(float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        Camera camera = gameRenderer.mainCamera();
        Vec3 cam = camera.position();
        LevelRenderState levelState = new LevelRenderState();
        levelState.gameTime = level.getGameTime();
        levelState.cameraRenderState.pos = cam;
        levelState.cameraRenderState.orientation.set(camera.rotation());
        levelState.cameraRenderState.initialized = true;
        PoseStack pose = new PoseStack();
        for (Entity entity : level.getAllEntities()) {
            if (entity == player && !camera.isDetached()) continue;
            EntityRenderer renderer = entityRenderDispatcher.getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, cam.x, cam.y, cam.z)) continue;
            EntityRenderState state = renderer.createRenderState(entity, partialTick);
            pose.pushPose();
            pose.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
            renderer.submit(state, pose, storage, levelState.cameraRenderState);
            pose.popPose();
        }
        for (BlockEntity be : level.blockEntities().values()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(be.getType());
            if (renderer == null || !renderer.shouldRender(be, cam)) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(be, state, partialTick, cam, null);
            pose.pushPose();
            pose.translate(be.getBlockPos().getX() - cam.x, be.getBlockPos().getY() - cam.y, be.getBlockPos().getZ() - cam.z);
            renderer.submit(state, pose, storage, levelState.cameraRenderState);
            pose.popPose();
        }
        lastParticles.clear();
        particleEngine.extract(lastParticles, camera, partialTick);
        Matrix4f view = new Matrix4f().rotation(camera.rotation().conjugate(new org.joml.Quaternionf()));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueFeatures(levelState, pose, view));
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(levelState, storage, pose));
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            ExtractBlockOutlineRenderStateEvent outline = new ExtractBlockOutlineRenderStateEvent(hit, levelState);
            NeoForge.EVENT_BUS.post(outline);
            // Only renderers added to the event draw an outline here; the game also draws its
            // default outline box.
            BlockOutlineRenderState outlineState = new BlockOutlineRenderState(hit.getBlockPos(), false);
            for (CustomBlockOutlineRenderer custom : outline.getCustomRenderers()) {
                custom.render(outlineState, storage, pose, levelState);
            }
        }
        lastFrame = storage;
    }

    private void renderHands(float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        if (options.getCameraType().isFirstPerson()) {
            PoseStack pose = new PoseStack();
            for (InteractionHand hand : InteractionHand.values()) {
                // The light is fixed at full bright, and the item is drawn with no hand offset,
                // sway or bare arm, where the game lights it from the player's position and adds
                // these.
                RenderHandEvent event = new RenderHandEvent(hand, pose, storage, 0xF000F0, partialTick,
                        player.getViewXRot(partialTick), 0.0F, 0.0F, player.getItemInHand(hand));
                if (NeoForge.EVENT_BUS.post(event).isCanceled()) continue;
                var item = new net.minecraft.client.renderer.item.ItemStackRenderState();
                itemModelResolver.updateForLiving(item, player.getItemInHand(hand),
                        hand == InteractionHand.MAIN_HAND ? net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                                : net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_LEFT_HAND, player);
                item.submit(pose, storage, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
            }
        }
    }

    // ---- accessors the mod uses

    public ResourceManager getResourceManager() { return resourceManager; }

    public ModelManager getModelManager() { return modelManager; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public SoundManager getSoundManager() { return soundManager; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    /**
     * Always false, since nothing here sets paused, where the game pauses a single-player world
     * while a pausing screen is open.
     */
    public boolean isPaused() { return paused; }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return server instanceof IntegratedServer integrated ? integrated : null;
    }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    public int getWindowWidth() { return windowWidth; }

    public int getWindowHeight() { return windowHeight; }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    /** Opens the title screen, as a fresh game would. */
    public void showTitleScreen() {
        gui.setScreen(new TitleScreen());
    }
}

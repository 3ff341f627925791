/*
 * Poses muskets and pistols on the client, both as arm angles on third-person humanoid models and
 * as a first-person view that places the gun, both arms, the ramrod and the hammer. Eased 0-to-1
 * weights are kept in shared static fields: aim from the use key, ready from a game-time deadline,
 * and per-entity run and ground weights. They advance each frame and are blended in a fixed order:
 * carry, run, ready, aim, then reload. captureTo copies these weights into a SaltPose, and
 * carryArms, the transformer of the extended CARRYING arm pose, reads it to aim each arm at its
 * target. In first person, onRenderHand builds a stance, draws both arms so their hands land on
 * grip points, multiplies the stance into the event's pose stack and records it so undo can
 * reverse it on the next non-gun hand event; tick and input handlers turn the body after the head
 * and slow walking while the gun is up.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.SailorEntity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Every handler and field is static, so the eased weights and the recorded first-person stance
 * form one client-wide state; only the RUN and GROUND maps are kept per entity.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class FirearmPose {
    private FirearmPose() {}

    /**
     * Musket sling angles in degrees for third person: thirdPersonSlingDeg blends from the carry
     * value to the raised value by thirdPersonUp, so an up value of 0.5 gives -34 + 0.5 × 124 =
     * 28.
     */
    public static final float CARRY_SLING_DEG = -34f;
    public static final float RAISED_SLING_DEG = 90f;
    /**
     * Pistol sling angles in degrees, blended by pistolSlingDeg; the raised value is also baked
     * into the P_RAISED_GUN chains at class load, so the drill hand targets follow it.
     */
    public static final float P_CARRY_SLING_DEG = 90f;
    public static final float P_RAISED_SLING_DEG = 100f;
    public static final float P_RAISE_UP = 0.1745f;
    /**
     * Offsets from the arm's hand point to the pistol, applied in pistolChain after the sling
     * turn; x is mirrored for a gun on the left.
     */
    public static final float P_GRIP_DELTA_X = 0.0564f;
    public static final float P_GRIP_DELTA_Y = -0.6724f;
    public static final float P_GRIP_DELTA_Z = 0.1392f;
    /**
     * Gun arm pose during the pistol drill: X and Y are arm rotations in radians (Y mirrored by
     * side, X lowered by 0.4 when crouching in carryArms) and the sling value is in degrees; the
     * same three feed P_DRILL_GUN, so drill targets and the drawn arm agree.
     */
    public static final float P_DRILL_ARM_X = -1.15f;
    public static final float P_DRILL_ARM_Y = -0.45f;
    public static final float P_DRILL_SLING_DEG = 5f;

    public static final float GRIP_DELTA_X = 0.058f;
    public static final float GRIP_DELTA_Y = -0.571f;
    public static final float GRIP_DELTA_Z = -0.187f;
    public static final float RAISED_LIFT = -0.14f;

    /**
     * Keys the model manager resolves with getStandaloneModel; parts and pistolParts draw the
     * ramrod and hammer from these so they can move apart from the gun body.
     */
    public static final StandaloneModelKey<QuadCollection> ROD_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/pirate_musket_ramrod");
    public static final StandaloneModelKey<QuadCollection> HAMMER_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/pirate_musket_hammer");
    public static final StandaloneModelKey<QuadCollection> P_ROD_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/flintlock_pistol_ramrod");
    public static final StandaloneModelKey<QuadCollection> P_HAMMER_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/flintlock_pistol_hammer");
    public static final StandaloneModelKey<QuadCollection> MUSKET_BODY_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/pirate_musket_hand");
    public static final StandaloneModelKey<QuadCollection> PISTOL_BODY_MODEL = new StandaloneModelKey<>(() -> "garrilin:item/flintlock_pistol_hand");
    /**
     * Identifiers naming the same model paths as the keys above, so a renamed model needs both
     * changed.
     */
    public static final Identifier ROD_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/pirate_musket_ramrod");
    public static final Identifier HAMMER_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/pirate_musket_hammer");
    public static final Identifier P_ROD_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/flintlock_pistol_ramrod");
    public static final Identifier P_HAMMER_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/flintlock_pistol_hammer");
    public static final Identifier MUSKET_BODY_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/pirate_musket_hand");
    public static final Identifier PISTOL_BODY_MODEL_ID = Identifier.fromNamespaceAndPath("garrilin", "item/flintlock_pistol_hand");
    /**
     * Empty tint array handed to submitItem, so the part quads draw with no tint layers.
     */
    static final int[] NO_TINTS = {};

    /**
     * Hand grip points in the gun model's own space; gripArm carries them through stance and
     * handChain into view space. The AIM variants are the targets ready and aim blend toward, and
     * the LOAD point replaces the left grip while reloading.
     */
    private static final Vector3f GRIP_RIGHT = new Vector3f(0.2151f, 0.5096f, 0.4977f);
    private static final Vector3f GRIP_LEFT = new Vector3f(0.68f, 0.5083f, 0.4977f);
    private static final Vector3f GRIP_LEFT_AIM = new Vector3f(0.6f, 0.5075f, 0.4977f);
    private static final Vector3f GRIP_RIGHT_AIM = new Vector3f(0.2151f, 0.442f, 0.53f);
    private static final Vector3f GRIP_LEFT_LOAD = new Vector3f(0.72f, 0.508f, 0.4977f);
    /**
     * Length factor for the gun arm during a musket reload, applied by gripArm along the
     * shoulder-to-grip line about the grip point; 2 doubles the arm.
     */
    private static final float STRETCH_RIGHT_LOAD = 2f;
    /**
     * First-person shoulder points in view space, mirrored on x by gripArm for a gun on the left;
     * gripArm uses them only for the direction from shoulder to grip, so they set the arm's angle,
     * not where the hand lands.
     */
    private static final Vector3f SHOULDER_RIGHT = new Vector3f(0.62f, -0.85f, 0.35f);
    private static final Vector3f SHOULDER_LEFT = new Vector3f(-0.61f, -1.55f, 0f);
    private static final Vector3f SHOULDER_RIGHT_AIM = new Vector3f(0.55f, -0.85f, 0.3f);
    private static final Vector3f SHOULDER_LEFT_AIM = new Vector3f(-0.3f, -1f, 0.1f);
    /**
     * Support arm stretch at full reach; hands blends it from 1 to this by the larger of readyS
     * and aimS, so half reach gives 1.6.
     */
    private static final float STRETCH_LEFT_AIM = 2.2f;
    /**
     * Pistol grip point in model space and the model-space axis the gripping hand wraps around;
     * the three shoulders are blended carry to ready by readyS, then to aim by aimS.
     */
    private static final Vector3f P_GRIP = new Vector3f(0.185f, 0.475f, 0.492f);
    private static final Vector3f P_WRAP = new Vector3f(0.5f, 0.86f, 0f);
    private static final Vector3f P_SHOULDER = new Vector3f(0.62f, -0.85f, 0.35f);
    private static final Vector3f P_SHOULDER_READY = new Vector3f(0.55f, -1.05f, 0.1f);
    private static final Vector3f P_SHOULDER_AIM = new Vector3f(0.15f, -1.15f, 0f);
    // extra pistol offsets for carry, run, ready and aim
    private static final float[][] P_OFF = {{0.02f, 0f, 0f}, {-0.05f, -0.06f, 0f}, {-0.05f, -0.03f, 0f}, {-0.01f, 0f, 0f}};
    /**
     * Shoulder and stretch for the support arm while it works the pistol drill in first person.
     */
    private static final Vector3f P_DRILL_SHOULDER = new Vector3f(-0.6f, -0.95f, 0.15f);
    private static final float P_DRILL_STRETCH = 1.8f;

    /**
     * Pivot of the pistol hammer in model space, plus z shifts used only for a gun on the left:
     * P_COCK_FLANK moves the hammer before its turn about the pivot, P_ROD_FLANK moves the ramrod.
     */
    public static final float P_COCK_X = 0.3677f;
    public static final float P_COCK_Y = 0.5429f;
    public static final float P_COCK_Z = 0.5617f;
    public static final float P_COCK_FLANK = -0.1098f;
    public static final float P_ROD_FLANK = 0.0163f;

    /**
     * Same pivot and left-side z shifts for the musket hammer and ramrod, read by parts.
     */
    public static final float COCK_PIVOT_X = 0.2825f;
    public static final float COCK_PIVOT_Y = 0.5081f;
    public static final float COCK_PIVOT_Z = 0.5238f;
    public static final float COCK_FLANK = -0.049f;
    public static final float ROD_FLANK = 0.0046f;

    /**
     * Head roll and nod in radians at full aim, scaled by the smoothstep of aim in carryArms;
     * AIM_BOB_KEEP is the share of view bob left while fully aimed, so 0.95 of it is cancelled.
     */
    private static final float AIM_HEAD_TILT = -0.22f;
    private static final float AIM_HEAD_NOD = 0.06f;
    private static final float AIM_BOB_KEEP = 0.05f;

    /**
     * Musket first-person stance: yaw, roll and pitch in degrees and x, y, z offsets fed to
     * stance. BOB values scale the run sway, and READY, AIM and LOAD are the targets blended
     * toward in that order.
     */
    private static final float MUSKET_YAW = 92.5f;
    private static final float MUSKET_ROLL = 22f;
    private static final float MUSKET_PITCH = 20.38f;
    private static final float MUSKET_X = 0.27f;
    private static final float MUSKET_Y = -0.1214f;
    private static final float MUSKET_Z = -0.775f;
    private static final float MUSKET_BOB_ROLL = 2.9f;
    private static final float MUSKET_BOB_PITCH = 3.6f;
    private static final float MUSKET_BOB_X = 0.114f;
    private static final float MUSKET_BOB_Y = 0.052f;
    private static final float MUSKET_BOB_Z = 0.201f;
    private static final float MUSKET_AIM_YAW = 10f;
    private static final float MUSKET_AIM_ROLL = 0f;
    private static final float MUSKET_AIM_PITCH = 0f;
    private static final float MUSKET_AIM_X = -0.5812f;
    private static final float MUSKET_AIM_Y = 0.25f;
    private static final float MUSKET_AIM_Z = -0.375f;
    private static final float MUSKET_READY_YAW = 10f;
    private static final float MUSKET_READY_ROLL = 0f;
    private static final float MUSKET_READY_PITCH = 0f;
    private static final float MUSKET_READY_X = -0.1571f;
    private static final float MUSKET_READY_Y = -0.023f;
    private static final float MUSKET_READY_Z = -1.3397f;
    private static final float MUSKET_LOAD_YAW = 0f;
    private static final float MUSKET_LOAD_ROLL = 0f;
    private static final float MUSKET_LOAD_PITCH = 90f;
    private static final float MUSKET_LOAD_X = -0.566f;
    private static final float MUSKET_LOAD_Y = -0.393f;
    private static final float MUSKET_LOAD_Z = 0.656f;
    /**
     * Point the stance rotations turn about, with x mirrored by fpMir.
     */
    private static final float PIVOT_X = 0.52f;
    private static final float PIVOT_Y = -0.48f;
    private static final float PIVOT_Z = -0.68f;

    // what apply() and the view bob cancel did to the pose stack, so undo() can reverse it
    private static boolean applied;
    /**
     * Stored already mirrored by fpMir, so undo can negate them without knowing the side at that
     * time.
     */
    private static float aX;
    private static float aY;
    private static float aZ;
    private static float aPitch;
    private static float aYaw;
    private static float aRoll;
    private static float aPivotX;
    /**
     * 1 when the gun is in the right arm and -1 for the left; set in onRenderHand before either
     * path and read by stance, handChain, gripArm and the parts to mirror x, yaw and roll.
     */
    private static int fpMir = 1;
    private static float aBobX;
    private static float aBobY;
    private static float aBobRoll;
    private static float aBobPitch;

    /**
     * Pistol first-person stance for carry and run, blended by the run weight; ready, aim and load
     * then override in turn. Aim roll and pitch are fixed at 0 in pistol, so only aim yaw and
     * offsets are declared.
     */
    private static final float P_CARRY_YAW = 58f;
    private static final float P_CARRY_PITCH = -35f;
    private static final float P_CARRY_ROLL = 4f;
    private static final float P_CARRY_X = 0.1f;
    private static final float P_CARRY_Y = 0.06f;
    private static final float P_CARRY_Z = -0.48f;
    private static final float P_RUN_YAW = 14f;
    private static final float P_RUN_PITCH = 28f;
    private static final float P_RUN_ROLL = 0f;
    private static final float P_RUN_X = -0.09f;
    private static final float P_RUN_Y = -0.15f;
    private static final float P_RUN_Z = -0.55f;
    private static final float P_READY_YAW = 16f;
    private static final float P_READY_PITCH = 0f;
    private static final float P_READY_ROLL = 0f;
    private static final float P_READY_X = -0.14f;
    private static final float P_READY_Y = 0.06f;
    private static final float P_READY_Z = -0.45f;
    private static final float P_AIM_YAW = 10f;
    private static final float P_AIM_X = -0.6793f;
    private static final float P_AIM_Y = 0.2489f;
    private static final float P_AIM_Z = 0.1864f;
    private static final float P_BOB_ROLL = 2.5f;
    private static final float P_BOB_PITCH = 3f;
    private static final float P_BOB_X = 0.1f;
    private static final float P_BOB_Y = 0.05f;
    private static final float P_BOB_Z = 0.15f;

    /**
     * First-person item transforms applied in handChain; the left variants turn the model 260
     * degrees about y instead of 80 and are applied with the left flag set.
     */
    static final ItemTransform MUSKET_FP = new ItemTransform(new Vector3f(0, 80f, 0), new Vector3f(0.075f, 0.1375f, 0.1f), new Vector3f(2.783f, 2.783f, 2.783f));
    static final ItemTransform PISTOL_FP = new ItemTransform(new Vector3f(0, 80f, 0), new Vector3f(0.0875f, 0.1625f, 0.0875f), new Vector3f(0.891f, 0.891f, 0.891f));
    static final ItemTransform MUSKET_FP_L = new ItemTransform(new Vector3f(0, 260f, 0), new Vector3f(0.075f, 0.1375f, 0.1f), new Vector3f(2.783f, 2.783f, 2.783f));
    static final ItemTransform PISTOL_FP_L = new ItemTransform(new Vector3f(0, 260f, 0), new Vector3f(0.0875f, 0.1625f, 0.0875f), new Vector3f(0.891f, 0.891f, 0.891f));
    /**
     * Resolved once when the class loads; onMovementInput sets it to null after a failed write, so
     * later input updates skip the scaling instead of failing each time.
     */
    private static Field MOVE_VECTOR = reachMoveVector();
    /**
     * Third-person transforms; pistolChain repeats PISTOL_TP's translation, 90-degree turns and
     * 0.765 scale by hand, so the two must change together.
     */
    static final ItemTransform MUSKET_TP = new ItemTransform(new Vector3f(0, 90f, 90f), new Vector3f(0, 0.1875f, 0.0375f), new Vector3f(1.7545f, 1.7545f, 1.7545f));
    static final ItemTransform PISTOL_TP = new ItemTransform(new Vector3f(0, 90f, 90f), new Vector3f(0, 0.2125f, 0.025f), new Vector3f(0.765f, 0.765f, 0.765f));

    /**
     * Eases each entity's run weight toward 1 while sprinting and 0 otherwise, storing it in RUN.
     * k = 1 - e^(-dt·0.3) keeps the rate independent of frame rate: one tick gives k ≈ 0.26, so a
     * weight at 0 goes to 0.26, then 0.45. A first lookup starts at the target, so a newly seen
     * entity shows no ease, and values within 0.002 snap to the target so they settle exactly.
     */
    private static float runOf(LivingEntity entity) {
        float target = entity.isSprinting() ? 1f : 0f;
        float cur = RUN.getOrDefault(entity, target);
        float dt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaTicks();
        float k = 1f - (float) Math.exp(-dt * EASE_PER_TICK);
        cur += (target - cur) * k;
        if (Math.abs(cur - target) < 0.002f) cur = target;
        RUN.put(entity, cur);
        return cur;
    }

    /**
     * Weak keys let entries vanish along with their entities, so the map does not hold on to
     * removed mobs.
     */
    private static final Map<LivingEntity, Float> RUN = new WeakHashMap<>();

    private static final float EASE_PER_TICK = 0.3f;

    /**
     * Sine of the limb-swing phase, between -1 and 1, using the same 0.6662 factor as the
     * first-person walk phase, so both views swing in step.
     */
    private static float stride(LivingEntity entity, float partialTick) {
        return Mth.sin(entity.walkAnimation.position(partialTick) * 0.6662f);
    }

    /**
     * Same easing as runOf for standing on the ground, at 0.55 per tick (k ≈ 0.42 for one tick),
     * so the sway fades out while airborne and returns on landing.
     */
    private static float groundOf(LivingEntity entity) {
        float target = entity.onGround() ? 1f : 0f;
        float cur = GROUND.getOrDefault(entity, target);
        float dt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaTicks();
        float k = 1f - (float) Math.exp(-dt * GROUND_EASE_PER_TICK);
        cur += (target - cur) * k;
        if (Math.abs(cur - target) < 0.002f) cur = target;
        GROUND.put(entity, cur);
        return cur;
    }

    private static final Map<LivingEntity, Float> GROUND = new WeakHashMap<>();

    private static final float GROUND_EASE_PER_TICK = 0.55f;

    /**
     * Callers treat any firearm that fails this test as a pistol.
     */
    private static boolean isMusket(ItemStack stack) {
        return stack.is(GarriLinMod.PIRATE_MUSKET.get());
    }


    /**
     * Shared aim weight from 0 to 1 for the local player, eased in aimOf and zeroed whenever the
     * main hand holds no firearm.
     */
    private static float aim;
    private static final float AIM_EASE_PER_TICK = 0.35f;

    /**
     * Target is 1 while the use key is held with no screen open and no reload running; each such
     * frame also pushes readyUntil 600 game ticks ahead, so ready stays up after release. Easing
     * at 0.35 per tick gives k ≈ 0.30 for one tick.
     */
    private static void aimOf() {
        Minecraft mc = Minecraft.getInstance();
        boolean wants = mc.options.keyUse.isDown() && mc.gui.screen() == null && !FirearmReload.active();
        if (wants && mc.level != null) readyUntil = mc.level.getGameTime() + READY_HOLD_TICKS;
        float target = wants ? 1f : 0f;
        float dt = mc.getDeltaTracker().getGameTimeDeltaTicks();
        float k = 1f - (float) Math.exp(-dt * AIM_EASE_PER_TICK);
        aim += (target - aim) * k;
        if (Math.abs(aim - target) < 0.002f) aim = target;
    }

    /**
     * Runs before each frame, so the eased weights advance once per frame by the elapsed tick
     * fraction; with no firearm in the main hand they drop to 0 at once rather than easing out.
     */
    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        LocalPlayer lp = Minecraft.getInstance().player;
        if (lp != null && FirearmItem.isFirearm(lp.getMainHandItem())) {
            aimOf();
            readyOf();
        } else {
            aim = 0f;
            ready = 0f;
            readyUntil = 0;
        }
    }

    /**
     * True once aim passes halfway, which holding the key reaches after about two ticks (0.30,
     * then 0.50).
     */
    public static boolean sighted() {
        return aim > 0.5f;
    }

    /**
     * True while either weight is past halfway, so it stays true through the ready hold after aim
     * falls.
     */
    public static boolean raised() {
        return aim > 0.5f || ready > 0.5f;
    }

    /**
     * Shared ready weight, eased in readyOf toward 1 until readyUntil passes.
     */
    private static float ready;
    private static final float READY_EASE_PER_TICK = 0.25f;

    /**
     * Ready hold length in game ticks, 30 seconds at the standard 20 ticks per second.
     */
    private static final int READY_HOLD_TICKS = 600;

    /**
     * Extends the ready hold from elsewhere; max keeps a later deadline from being shortened, and
     * it does nothing with no level loaded.
     */
    public static void raise() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) readyUntil = Math.max(readyUntil, mc.level.getGameTime() + READY_HOLD_TICKS);
    }

    /**
     * Game time at which the ready hold ends; 0 means none.
     */
    private static long readyUntil;

    /**
     * Eases ready at 0.25 per tick (k ≈ 0.22 for one tick) toward 1 while game time is before
     * readyUntil; with no level the target is 0.
     */
    private static float readyOf() {
        Minecraft mc = Minecraft.getInstance();
        boolean hold = mc.level != null && mc.level.getGameTime() < readyUntil;
        float target = hold ? 1f : 0f;
        float dt = mc.getDeltaTracker().getGameTimeDeltaTicks();
        float k = 1f - (float) Math.exp(-dt * READY_EASE_PER_TICK);
        ready += (target - ready) * k;
        if (Math.abs(ready - target) < 0.002f) ready = target;
        return ready;
    }

    /**
     * Degrees the head may turn away from the body before the body follows.
     */
    private static final float BODY_FOLLOW_LIMIT = 12f;

    /**
     * Most degrees the body turns toward the head in one tick.
     */
    private static final float BODY_FOLLOW_RATE = 15f;

    /**
     * Movement scale at full aim; onMovementInput blends from 1 to this by aim.
     */
    private static final float AIM_WALK_FACTOR = 0.6f;

    /**
     * Acts only with a firearm in the main hand, while not riding, and with aim or ready at 0.1 or
     * more.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.getVehicle() == null && FirearmItem.isFirearm(player.getMainHandItem())
                && !(aim < 0.1f && ready < 0.1f)) {
            // while the gun is up, the body turns after the head once it is past the limit
            float diff = Mth.wrapDegrees(player.yBodyRot - player.yHeadRot);
            // Rewrites body yaw as head yaw plus the wrapped difference, so it lies within 180
            // degrees of the head before clamping. With diff 40 the body turns 15 to sit 25 off,
            // then 13, then rests at 12; with diff 20 it turns 8 straight to 12.
            player.yBodyRot = player.yHeadRot + diff;
            if (diff > BODY_FOLLOW_LIMIT) {
                player.yBodyRot -= Math.min(diff - BODY_FOLLOW_LIMIT, BODY_FOLLOW_RATE);
            } else if (diff < -BODY_FOLLOW_LIMIT) {
                player.yBodyRot += Math.min(-diff - BODY_FOLLOW_LIMIT, BODY_FOLLOW_RATE);
            }
        }
    }

    /**
     * Scales movement by 1 - 0.4·aim, so full aim walks at 0.6; while the use key is held with no
     * screen it also stops sprinting and caps forward input at 0.79. Backward input is negative,
     * so the cap leaves it alone, and the field is written only when a value changed.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player != null && event.getEntity() == player && FirearmItem.isFirearm(player.getMainHandItem())) {
            ClientInput input = event.getInput();
            float factor = 1f - (1f - AIM_WALK_FACTOR) * aim;
            boolean wants = mc.options.keyUse.isDown() && mc.gui.screen() == null;
            if (wants && player.isSprinting()) player.setSprinting(false);
            Vec2 move = input.getMoveVector();
            float fx = move.x * factor;
            float fy = move.y * factor;
            // Example: aim is still 0 on the first held frame, so forward 1 becomes 0.79; at full
            // aim the scale already gives 0.6 and the cap has no effect.
            if (wants) fy = Math.min(fy, 0.79f);
            if ((fx != move.x || fy != move.y) && MOVE_VECTOR != null) {
                try {
                    MOVE_VECTOR.set(input, new Vec2(fx, fy));
                } catch (ReflectiveOperationException | RuntimeException beyondUs) {
                    MOVE_VECTOR = null;
                }
            }
        }
    }

    // the move vector has no setter, so it is written by reflection; null when the field cannot be reached
    private static Field reachMoveVector() {
        try {
            // The lookup depends on the declared name moveVector; if it is not found the method
            // returns null and onMovementInput leaves input unscaled.
            Field field = ClientInput.class.getDeclaredField("moveVector");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException notThere) {
            return null;
        }
    }

    /**
     * Distance from the arm's origin down its local y to the point gripArm treats as the hand, in
     * the space after armChain.
     */
    private static final float HAND_DOWN_THE_ARM = 0.625f;

    /**
     * Where the musket butt sits during loading in third-person model space; loadGunPose and the
     * LOAD_GUN matrices place the gun from here, with x negated for the left side.
     */
    private static final Vector3f LOAD_BUTT_M = new Vector3f(-0.06f, 1.471f, -0.3f);

    /**
     * Rotations taking the musket's bore axis, +x in its model, onto the butt-to-muzzle direction
     * for each side.
     */
    private static final Quaternionf LOAD_TURN;
    private static final Quaternionf LOAD_TURN_L;

    /**
     * Precomputed forms of loadGunPose for each side, so loadPoint can map gun points without a
     * pose stack; they must match loadGunPose step for step.
     */
    private static final Matrix4f LOAD_GUN = new Matrix4f();

    private static final Matrix4f LOAD_GUN_L = new Matrix4f();

    /**
     * Support hand point on the musket during loading, mapped through loadPoint in carryArms.
     */
    private static final Vector3f LOAD_LEFT_GRIP = new Vector3f(0.55f, 0.51f, 0.4977f);

    /**
     * Radians added to head pitch, scaled by the load or drill weight.
     */
    private static final float LOAD_HEAD_BOW = 0.3f;

    /**
     * Extends the arm pose enum with a value whose transformer is carryArms; CARRYING() returns
     * it.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> CARRYING_PROXY = new EnumProxy<>(HumanoidModel.ArmPose.class,
            false, false, (IArmPoseTransformer) FirearmPose::carryArms);

    static {
        // the musket while loading: butt at LOAD_BUTT_M, bore pointing at the muzzle point
        Vector3f muzzle = new Vector3f(-0.16f, -0.259f, -0.44f);
        // Unit vector from butt to muzzle, the direction the bore must point while loading.
        Vector3f axis = muzzle.sub(LOAD_BUTT_M, new Vector3f()).normalize();
        // Shortest rotation from +x, the bore axis in the gun model, onto that direction.
        LOAD_TURN = new Quaternionf().rotationTo(1f, 0f, 0f, axis.x, axis.y, axis.z);
        // Applied to gun points in reverse order: shift model point (0.003, 0.51, 0.4977) to the
        // origin, scale by the third-person musket scale 1.7545, turn, then move to the butt, so
        // that point ends exactly at LOAD_BUTT_M.
        LOAD_GUN.translate(LOAD_BUTT_M).rotate(LOAD_TURN).scale(1.7545f).translate(-0.003f, -0.51f, -0.4977f);
        // Negating y and z of the quaternion mirrors the rotation across the x = 0 plane; the
        // added half-turn about y turns the model round for the left side.
        LOAD_TURN_L = new Quaternionf(LOAD_TURN.x, -LOAD_TURN.y, -LOAD_TURN.z, LOAD_TURN.w).rotateY(Mth.PI);
        // The butt's x is negated, and 0.5023 = 1 - 0.4977 is the grip depth mirrored across the
        // model's middle plane, which the half-turn about y needs to put the matching point at the
        // butt.
        LOAD_GUN_L.translate(-LOAD_BUTT_M.x, LOAD_BUTT_M.y, LOAD_BUTT_M.z).rotate(LOAD_TURN_L).scale(1.7545f)
                .translate(-0.003f, -0.51f, -0.5023f);
    }

    /**
     * Pistol stance targets for the first-person drill, blended last by the load weight so they
     * win over aim and ready.
     */
    private static final float P_LOAD_YAW = 20f;

    private static final float P_LOAD_PITCH = 60f;

    private static final float P_LOAD_ROLL = 0f;

    private static final float P_LOAD_X = 0f;

    private static final float P_LOAD_Y = 0f;

    private static final float P_LOAD_Z = -0.52f;

    /**
     * Amounts the grip points are lowered in gun-model y before mapping to view space; a musket
     * reload clears the right-hand drop.
     */
    private static final float DROP_RIGHT = 0.004f;

    private static final float DROP_LEFT = 0.006f;

    /**
     * Fills the render-state pose for one entity. The local player gets the eased aim and ready, a
     * sailor uses its own aim and load clock, and any other entity gets 0.
     */
    public static void captureTo(SaltPose pose, LivingEntity entity, ItemStack stack, float partialTick) {
        boolean local = entity == Minecraft.getInstance().player;
        if (!local && entity instanceof SailorEntity sailor) {
            pose.gunAim = sailor.gunAim();
            int drill = sailor.loadClock();
            // A non-negative clock becomes a fractional tick, e.g. clock 12 at partial 0.5 gives
            // 12.5; -1 marks no drill, which readers such as crewLoadWeight test for with a value
            // below 0.
            pose.gunCrewDrill = drill >= 0 ? drill + partialTick : -1f;
            pose.gunCrewPistol = !isMusket(stack);
            // A drilling sailor holds the gun fully ready.
            pose.gunReady = pose.gunCrewDrill >= 0f ? 1f : pose.gunAim;
        } else {
            pose.gunAim = local ? aim : 0f;
            pose.gunReady = local ? ready : 0f;
            pose.gunCrewDrill = -1f;
        }
        // Pistol drill weight: the local reload's weight, or for a sailor holding a pistol the
        // weight at its clock; muskets and other entities get 0 here, as the musket load is read
        // from gunCrewDrill instead.
        pose.gunDrill = local && FirearmReload.pistolDrill() ? FirearmReload.poseWeight(partialTick)
                : !local && !isMusket(stack) && entity instanceof SailorEntity crewman && crewman.loadClock() >= 0
                ? FirearmReload.poseWeightAt(crewman.loadClock() + partialTick) : 0f;
        pose.gunPartial = partialTick;
        pose.gunLong = isMusket(stack);
        pose.gunLeft = gunArm(entity) == HumanoidArm.LEFT;
        pose.gunRun = runOf(entity);
        // Stride scaled by the eased ground weight, so it fades to 0 in the air.
        pose.gunStride = stride(entity, partialTick) * groundOf(entity);
    }

    /**
     * Only the main hand counts; a firearm in the off hand yields null.
     */
    @Nullable
    public static InteractionHand gunHand(LivingEntity him) {
        return FirearmItem.isFirearm(him.getMainHandItem()) ? InteractionHand.MAIN_HAND : null;
    }

    public static boolean offHandGun(LivingEntity him) {
        return FirearmItem.isFirearm(him.getOffhandItem());
    }

    /**
     * EMPTY rather than null when no gun is held.
     */
    public static ItemStack gunHeld(LivingEntity him) {
        InteractionHand hand = gunHand(him);
        return hand == null ? ItemStack.EMPTY : him.getItemInHand(hand);
    }

    /**
     * Falls back to the main arm when no gun is held, so callers get a side either way.
     */
    public static HumanoidArm gunArm(LivingEntity him) {
        InteractionHand hand = gunHand(him);
        if (hand == null) return him.getMainArm();
        return hand == InteractionHand.MAIN_HAND ? him.getMainArm() : him.getMainArm().getOpposite();
    }

    /**
     * Carry-to-raised angle by thirdPersonUp, then toward the drill angle by gunDrill. With an up
     * value of 0.5 the base is 95; a drill weight of 0.5 then makes it 50.
     */
    public static float pistolSlingDeg(SaltPose pose) {
        float base = Mth.lerp(thirdPersonUp(pose), P_CARRY_SLING_DEG, P_RAISED_SLING_DEG);
        return Mth.lerp(pose.gunDrill, base, P_DRILL_SLING_DEG);
    }

    /**
     * Pistol arm-to-model chains for the raised and drill arm poses on each side, built once;
     * -1.7452999 is the raised arm pitch carryArms uses before adding head pitch.
     */
    private static final Matrix4f P_DRILL_GUN = pistolChain(P_DRILL_ARM_X, P_DRILL_ARM_Y, P_DRILL_SLING_DEG, 1);
    private static final Matrix4f P_RAISED_GUN = pistolChain(-1.7452999f, 0f, P_RAISED_SLING_DEG, 1);
    private static final Matrix4f P_DRILL_GUN_L = pistolChain(P_DRILL_ARM_X, P_DRILL_ARM_Y, P_DRILL_SLING_DEG, -1);
    private static final Matrix4f P_RAISED_GUN_L = pistolChain(-1.7452999f, 0f, P_RAISED_SLING_DEG, -1);

    // third person arm, sling and item transform of the pistol as one matrix
    private static Matrix4f pistolChain(float armX, float armY, float slingDeg, int mir) {
        // Order from the body: shoulder offset, arm yaw and pitch, 0.625 down the arm, sling turn,
        // grip offset, then the PISTOL_TP steps with the model centred by the final -0.5 shift.
        // mir flips the x shifts and the arm and half-turn yaw.
        return new Matrix4f().translate(mir * -5f / 16f, 0.125f, 0f).rotateY(mir * armY).rotateX(armX)
                .translate(0f, 0.625f, 0f).rotateX(slingDeg * Mth.DEG_TO_RAD)
                .translate(mir * P_GRIP_DELTA_X, P_GRIP_DELTA_Y, P_GRIP_DELTA_Z).rotateX(-1.5707964f)
                .rotateY(mir * 180f * Mth.DEG_TO_RAD)
                .translate(mir * 1f / 16f, 0.125f, -0.625f).translate(0f, 0.2125f, 0.025f)
                .rotateXYZ(0f, 1.5707964f, 1.5707964f).scale(0.765f).translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * Maps a pistol point through both chains and blends by the drill weight, so drill 0 gives the
     * raised-arm position and 1 the drill-arm position.
     */
    private static Vector3f pistolDrillPoint(Vector3f gunPoint, float drill, int mir) {
        Matrix4f raisedChain = mir < 0 ? P_RAISED_GUN_L : P_RAISED_GUN;
        Matrix4f drillChain = mir < 0 ? P_DRILL_GUN_L : P_DRILL_GUN;
        Vector3f raised = raisedChain.transformPosition(gunPoint, new Vector3f());
        Vector3f drilled = drillChain.transformPosition(gunPoint, new Vector3f());
        return raised.lerp(drilled, drill);
    }

    /**
     * Smoothstep of the larger of aim and run-damped ready. Example: aim 0, ready 1, run 0.5 gives
     * 0.5, which smoothstep keeps at 0.5; 0.25 would give 0.156.
     */
    public static float thirdPersonUp(SaltPose pose) {
        float up = Math.max(pose.gunAim, pose.gunReady * (1f - pose.gunRun));
        return up * up * (3f - 2f * up);
    }

    /**
     * Musket sling angle from -34 to 90 degrees by that value.
     */
    public static float thirdPersonSlingDeg(SaltPose pose) {
        float upS = thirdPersonUp(pose);
        return Mth.lerp(upS, CARRY_SLING_DEG, RAISED_SLING_DEG);
    }

    public static void loadGunPose(PoseStack pose) {
        loadGunPose(pose, 1);
    }

    /**
     * Places the musket for loading on a pose stack; its steps and numbers must stay equal to
     * LOAD_GUN and LOAD_GUN_L so the drawn gun and the hand targets agree.
     */
    public static void loadGunPose(PoseStack pose, int mir) {
        pose.translate(mir * LOAD_BUTT_M.x, LOAD_BUTT_M.y, LOAD_BUTT_M.z);
        pose.mulPose(mir < 0 ? LOAD_TURN_L : LOAD_TURN);
        pose.scale(1.7545f, 1.7545f, 1.7545f);
        pose.translate(-0.003f, -0.51f, mir < 0 ? -0.5023f : -0.4977f);
    }

    public static Vector3f loadPoint(Vector3f gunPoint) {
        return loadPoint(gunPoint, 1);
    }

    /**
     * Maps a gun-model point to where it sits while loading, for use as an arm target.
     */
    public static Vector3f loadPoint(Vector3f gunPoint, int mir) {
        return (mir < 0 ? LOAD_GUN_L : LOAD_GUN).transformPosition(gunPoint, new Vector3f());
    }

    /**
     * 0 when no sailor drill is running, otherwise the reload pose weight at that tick.
     */
    public static float crewLoadWeight(SaltPose pose) {
        return pose.gunCrewDrill < 0f ? 0f : FirearmReload.poseWeightAt(pose.gunCrewDrill);
    }

    /**
     * Fractional drill tick, or -1 when not drilling.
     */
    public static float crewDrillTick(SaltPose pose) {
        return pose.gunCrewDrill;
    }

    /**
     * Returns the argument itself for a positive mir, so callers must not change the result in
     * place.
     */
    private static Vector3f mirror(Vector3f v, int mir) {
        return mir < 0 ? new Vector3f(-v.x, v.y, v.z) : v;
    }

    // arm rotations that point the arm from its shoulder at the target
    private static void aimArmAt(Vector3f target, boolean left, boolean crouching, Vector3f out) {
        // Target relative to the shoulder: x offset ±5/16 by side, y 2/16, or 5.2/16 when
        // crouching.
        float dx = target.x - (left ? 5f : -5f) / 16f;
        float dy = target.y - (crouching ? 5.2f : 2f) / 16f;
        float dz = target.z;
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A target on the shoulder gives no direction, so the arm is left at zero rotation.
        if (len < 1e-5f) {
            out.set(0f, 0f, 0f);
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        // The arm at rest points along +y. When the target is well along +y, pitch and roll are
        // used; otherwise pitch from the angle to +y and yaw about it. The split keeps sin(x) away
        // from zero: dy ≤ 0.3 means |x| ≥ acos(0.3) ≈ 1.27, so |sin x| ≥ 0.95 in the division.
        if (dy > 0.3f) {
            float x = (float) Math.asin(Mth.clamp(dz, -1f, 1f));
            float z = (float) Math.atan2(-dx, dy);
            out.set(x, 0f, z);
        } else {
            float x = -(float) Math.acos(Mth.clamp(dy, -1f, 1f));
            float sx = Mth.sin(x);
            float y = (float) Math.atan2(dx / sx, dz / sx);
            out.set(x, y, 0f);
        }
    }

    /**
     * Wraps into -π..π; % keeps the sign, so one correction suffices. Example: 4 becomes 4 - 2π ≈
     * -2.28, while 7 leaves % as about 0.72 and needs none.
     */
    private static float wrapRad(float radians) {
        float turn = 6.2831855f;
        float r = radians % turn;
        if (r > Mth.PI) {
            r -= turn;
        } else if (r < -Mth.PI) {
            r += turn;
        }
        return r;
    }

    /**
     * The extended arm pose value, read from the proxy.
     */
    public static HumanoidModel.ArmPose CARRYING() {
        return CARRYING_PROXY.getValue();
    }

    /**
     * Arm pose transformer, run once per arm. For the pistol the gun arm follows the head when
     * raised and the support arm moves only during a drill; for the musket both arms start from
     * fixed rest angles, rise with the head, bend toward reload targets and sway, and the gun
     * arm's call also sets the head.
     */
    private static void carryArms(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        // Nothing to do for a state with no captured pose.
        SaltPose pose = SaltPose.of(state);
        if (pose == null) return;
        boolean realLeft = arm == HumanoidArm.LEFT;
        ModelPart limb = realLeft ? model.leftArm : model.rightArm;
        // "left" is the support arm, whichever side the gun is on
        boolean left = realLeft != pose.gunLeft;
        // side signs the sway by the real arm, while mir mirrors the authored angles for a gun on
        // the left.
        int side = realLeft ? -1 : 1;
        int mir = pose.gunLeft ? -1 : 1;
        boolean crouching = state.isCrouching;
        // Only the local player's own reload is read from FirearmReload's client state.
        boolean local = pose.wearer != null && pose.wearer == Minecraft.getInstance().player;
        if (!pose.gunLong) {
            // The pistol's support arm keeps the pose it came in with unless a drill is running.
            if (left) {
                boolean crew = pose.gunCrewDrill >= 0f && pose.gunCrewPistol;
                if (crew || local && FirearmReload.pistolDrill()) {
                    // Work weight, from the sailor's clock or from the local reload at this
                    // partial tick.
                    float w = crew ? FirearmReload.workWeightAt(pose.gunCrewDrill) : FirearmReload.workWeight(pose.gunPartial);
                    if (w > 0f) {
                        // Target is the drill hand point, blended between the raised and drill arm
                        // chains by the drill weight.
                        Vector3f target = pistolDrillPoint(crew ? FirearmReload.rightGripAt(pose.gunCrewDrill, true)
                                : FirearmReload.rightGrip(pose.gunPartial), pose.gunDrill, mir);
                        Vector3f rots = new Vector3f();
                        aimArmAt(target, realLeft, crouching, rots);
                        // Crouching lowers the arm pitch by 0.4 rad, the same offset the other
                        // raised poses here use.
                        if (crouching) rots.x -= 0.4f;
                        limb.xRot = Mth.lerp(w, limb.xRot, rots.x);
                        limb.yRot = Mth.lerp(w, limb.yRot, rots.y);
                        limb.zRot = Mth.lerp(w, limb.zRot, rots.z);
                    }
                }
                return;
            }
            // Gun arm carry: half the incoming pitch minus π/10.
            limb.xRot = limb.xRot * 0.5f - 0.31415927f;
            limb.yRot = 0f;
            // Same value as thirdPersonUp, recomputed here.
            float up = Math.max(pose.gunAim, pose.gunReady * (1f - pose.gunRun));
            if (up > 0f) {
                float upS = up * up * (3f - 2f * up);
                // -1.7453 rad is about -100 degrees; adding head pitch and wrapped head yaw makes
                // the arm follow the look direction.
                float aimX = -1.7452999f + model.head.xRot;
                float aimY = wrapRad(model.head.yRot);
                if (crouching) aimX -= 0.4f;
                limb.xRot = Mth.lerp(upS, limb.xRot, aimX);
                limb.yRot = Mth.lerp(upS, limb.yRot, aimY);
                limb.zRot = Mth.lerp(upS, limb.zRot, 0f);
                float age = state.ageInTicks;
                // Idle sway: roll between 0 and 0.1 rad and pitch ±0.05 rad, scaled by upS so a
                // lowered pistol does not sway.
                limb.zRot -= side * (Mth.cos(age * 0.09f) * 0.05f + 0.05f) * upS;
                limb.xRot -= side * Mth.sin(age * 0.067f) * 0.05f * upS;
            }
            // The drill moves the arm to the drill pose and bows the head; hat copies head so the
            // outer layer stays on it.
            if (pose.gunDrill > 0f) {
                float ax = P_DRILL_ARM_X - (crouching ? 0.4f : 0f);
                limb.xRot = Mth.lerp(pose.gunDrill, limb.xRot, ax);
                limb.yRot = Mth.lerp(pose.gunDrill, limb.yRot, mir * P_DRILL_ARM_Y);
                limb.zRot = Mth.lerp(pose.gunDrill, limb.zRot, 0f);
                model.head.xRot += LOAD_HEAD_BOW * pose.gunDrill;
                model.hat.xRot = model.head.xRot;
            }
            if (!left) {
                // Head roll and nod follow the smoothstep of aim alone, not ready;
                // onRenderLivingPre clears the roll before the next render.
                float tilt = pose.gunAim * pose.gunAim * (3f - 2f * pose.gunAim);
                model.head.zRot = mir * AIM_HEAD_TILT * tilt;
                model.head.xRot += AIM_HEAD_NOD * tilt;
                model.hat.zRot = model.head.zRot;
                model.hat.xRot = model.head.xRot;
            }
            return;
        }
        // Musket rest angles in radians for the support and gun arm, yaw and roll mirrored for a
        // gun on the left.
        float restPitch = left ? -2.018f : -0.448f;
        float restYaw = mir * (left ? 0f : -0.6f);
        float restRoll = mir * (left ? -0.28f : 0.233f);
        limb.xRot = restPitch;
        limb.yRot = restYaw;
        limb.zRot = restRoll;
        float up = Math.max(pose.gunAim, pose.gunReady * (1f - pose.gunRun));
        if (up > 0f) {
            float upS = up * up * (3f - 2f * up);
            float aimX = (left ? -1.71f : -1.5708f) + model.head.xRot;
            // The support arm adds 1.02 rad of yaw on top of the wrapped head yaw, mirrored by
            // side.
            float aimY = mir * (left ? 1.02f : 0f) + wrapRad(model.head.yRot);
            if (crouching) aimX -= 0.4f;
            limb.xRot = Mth.lerp(upS, limb.xRot, aimX);
            limb.yRot = Mth.lerp(upS, limb.yRot, aimY);
            limb.zRot = Mth.lerp(upS, limb.zRot, 0f);
        }
        boolean crewMusket = pose.gunCrewDrill >= 0f && !pose.gunCrewPistol;
        // Loading applies to a sailor drilling with a musket or to the local reload.
        if (crewMusket || local && FirearmReload.active()) {
            float loadW = crewMusket ? FirearmReload.poseWeightAt(pose.gunCrewDrill)
                    : FirearmReload.poseWeight(pose.gunPartial);
            if (loadW > 0f) {
                // Support hand goes to the fixed load grip and gun hand to the reload's moving
                // grip, both mapped by loadPoint.
                Vector3f target = left ? loadPoint(LOAD_LEFT_GRIP, mir)
                        : loadPoint(crewMusket ? FirearmReload.rightGripAt(pose.gunCrewDrill, false)
                        : FirearmReload.rightGrip(pose.gunPartial), mir);
                Vector3f rots = new Vector3f();
                aimArmAt(target, realLeft, crouching, rots);
                if (crouching) rots.x -= 0.4f;
                limb.xRot = Mth.lerp(loadW, limb.xRot, rots.x);
                limb.yRot = Mth.lerp(loadW, limb.yRot, rots.y);
                limb.zRot = Mth.lerp(loadW, limb.zRot, rots.z);
                // The head bow is added only in the gun arm's call, so it is not doubled when both
                // arms run.
                if (!left) {
                    model.head.xRot += LOAD_HEAD_BOW * loadW;
                    model.hat.xRot = model.head.xRot;
                }
            }
        }
        // Musket sway runs at full size whatever the weights, unlike the pistol's.
        float age = state.ageInTicks;
        limb.zRot -= side * (Mth.cos(age * 0.09f) * 0.05f + 0.05f);
        limb.xRot -= side * Mth.sin(age * 0.067f) * 0.05f;
        // Head tilt as for the pistol, set from the gun arm's call.
        if (!left) {
            float tilt = pose.gunAim * pose.gunAim * (3f - 2f * pose.gunAim);
            model.head.zRot = mir * AIM_HEAD_TILT * tilt;
            model.head.xRot += AIM_HEAD_NOD * tilt;
            model.hat.zRot = model.head.zRot;
            model.hat.xRot = model.head.xRot;
        }
    }

    // the aim tilt sets the head roll, which the model does not reset itself
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?, ?> event) {
        // Clears head and hat roll before every humanoid render, so a model used by several
        // entities starts at zero and only carryArms puts a tilt back.
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> humanoid) {
            humanoid.head.zRot = 0f;
            humanoid.hat.zRot = 0f;
        }
    }

    /**
     * Turns about the pivot in the order yaw, roll, pitch, then adds the offset in the turned
     * frame; undo reverses these exact steps, so the order must stay matched.
     */
    private static void stance(PoseStack pose, float x, float y, float z, float pitch, float yaw, float roll) {
        pose.translate(fpMir * PIVOT_X, PIVOT_Y, PIVOT_Z);
        pose.mulPose(Axis.YP.rotationDegrees(fpMir * yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(fpMir * roll));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.translate(-fpMir * PIVOT_X, -PIVOT_Y, -PIVOT_Z);
        pose.translate(fpMir * x, y, z);
    }

    /**
     * Moves to the first-person hand slot, dropped by 0.6 per unit of equip progress (progress 1
     * gives y -1.12), then applies the gun's item transform for its side.
     */
    private static void handChain(PoseStack pose, boolean musket, float equip) {
        boolean lefty = fpMir < 0;
        pose.translate(fpMir * 0.56f, -0.52f + equip * -0.6f, -0.72f);
        (musket ? lefty ? MUSKET_FP_L : MUSKET_FP : lefty ? PISTOL_FP_L : PISTOL_FP).apply(lefty, pose.last());
    }

    /**
     * Handles one hand per event. The gun hand gets the custom stance and arms; the other hand's
     * event first undoes a stance left on the stack by the gun hand, then is cancelled while a gun
     * is held or when that hand holds a firearm.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        InteractionHand gun = player == null ? null : gunHand(player);
        // main is true only for the hand holding the gun; with no gun every hand takes the branch
        // below.
        boolean main = event.getHand() == gun;
        if (!main) {
            if (applied && gun == InteractionHand.MAIN_HAND) undo(event.getPoseStack());
            applied = false;
            // Hides the off-hand item while a gun is out, and any firearm drawn in a hand that is
            // not the gun hand.
            if (gun != null || player != null && FirearmItem.isFirearm(event.getItemStack())) {
                event.setCanceled(true);
            }
            return;
        }
        ItemStack stack = event.getItemStack();
        if (player != null && FirearmItem.isFirearm(stack)) {
            // fpMir must be set before either path, since stance, handChain and gripArm all read
            // it.
            fpMir = gunArm(player) == HumanoidArm.LEFT ? -1 : 1;
            if (!isMusket(stack)) {
                pistol(event, player);
                return;
            }
            float run = runOf(player);
            float ground = groundOf(player);
            // Walk phase as in stride; swing is its sine and lift is 1 - |cos|, which peaks twice
            // per stride, both zeroed off the ground.
            float walkPhase = player.walkAnimation.position(event.getPartialTick()) * 0.6662f;
            float swing = Mth.sin(walkPhase) * ground;
            float lift = (1f - Mth.abs(Mth.cos(walkPhase))) * ground;
            // Run sway: each bob term is scaled by run, so walking without sprinting leaves the
            // carry stance still.
            float yaw = MUSKET_YAW;
            float roll = MUSKET_ROLL + MUSKET_BOB_ROLL * swing * run;
            float pitch = MUSKET_PITCH + MUSKET_BOB_PITCH * lift * run;
            float x = MUSKET_X + MUSKET_BOB_X * swing * run;
            float y = MUSKET_Y + MUSKET_BOB_Y * lift * run;
            float z = MUSKET_Z + MUSKET_BOB_Z * swing * run;
            // Smoothstep weights; readyS is cut by run and by aimS so ready gives way while
            // aiming. Example: ready 1, run 0, aim 0.5 gives aimS 0.5 and readyS 0.5.
            float aimS = aim * aim * (3f - 2f * aim);
            float readyS = ready * ready * (3f - 2f * ready) * (1f - run) * (1f - aimS);
            // Blend order is ready, then aim, then load, so a later weight overrides an earlier
            // target.
            yaw = Mth.lerp(readyS, yaw, MUSKET_READY_YAW);
            roll = Mth.lerp(readyS, roll, MUSKET_READY_ROLL);
            pitch = Mth.lerp(readyS, pitch, MUSKET_READY_PITCH);
            x = Mth.lerp(readyS, x, MUSKET_READY_X);
            y = Mth.lerp(readyS, y, MUSKET_READY_Y);
            z = Mth.lerp(readyS, z, MUSKET_READY_Z);
            yaw = Mth.lerp(aimS, yaw, MUSKET_AIM_YAW);
            roll = Mth.lerp(aimS, roll, MUSKET_AIM_ROLL);
            pitch = Mth.lerp(aimS, pitch, MUSKET_AIM_PITCH);
            x = Mth.lerp(aimS, x, MUSKET_AIM_X);
            y = Mth.lerp(aimS, y, MUSKET_AIM_Y);
            z = Mth.lerp(aimS, z, MUSKET_AIM_Z);
            float loadW = FirearmReload.poseWeight(event.getPartialTick());
            if (loadW > 0f) {
                yaw = Mth.lerp(loadW, yaw, MUSKET_LOAD_YAW);
                roll = Mth.lerp(loadW, roll, MUSKET_LOAD_ROLL);
                pitch = Mth.lerp(loadW, pitch, MUSKET_LOAD_PITCH);
                x = Mth.lerp(loadW, x, MUSKET_LOAD_X);
                y = Mth.lerp(loadW, y, MUSKET_LOAD_Y);
                z = Mth.lerp(loadW, z, MUSKET_LOAD_Z);
            }
            // Reset so undo reverses no bob when no cancel was applied.
            aBobPitch = 0f;
            aBobRoll = 0f;
            aBobY = 0f;
            aBobX = 0f;
            // cancel most of the view bob while aiming
            if (aimS > 0f && Minecraft.getInstance().options.bobView().get()) {
                // At full aim cancel is 0.95, leaving 5% of the bob.
                float cancel = (1f - AIM_BOB_KEEP) * aimS;
                float walked = player.avatarState().getBackwardsInterpolatedWalkDistance(event.getPartialTick());
                float bob = player.avatarState().getInterpolatedBob(event.getPartialTick());
                // The terms are applied negated in reverse order, pitch, roll, then translation,
                // so scaled by cancel they counter a bob built from the same terms; undo adds them
                // back.
                aBobX = Mth.sin(walked * Mth.PI) * bob * 0.5f * cancel;
                aBobY = -Math.abs(Mth.cos(walked * Mth.PI) * bob) * cancel;
                aBobRoll = Mth.sin(walked * Mth.PI) * bob * 3f * cancel;
                aBobPitch = Math.abs(Mth.cos(walked * Mth.PI - 0.2f) * bob) * 5f * cancel;
                PoseStack ps = event.getPoseStack();
                ps.mulPose(Axis.XP.rotationDegrees(-aBobPitch));
                ps.mulPose(Axis.ZP.rotationDegrees(-aBobRoll));
                ps.translate(-aBobX, -aBobY, 0f);
            }
            // Arms are drawn before apply because gripArm rebuilds the stance on its own probe
            // stack and pushes only its arm transform onto the event stack.
            hands(event, player, stack, readyS, aimS, yaw, roll, pitch, x, y, z);
            // apply leaves the stance on the event stack without a push, so the gun the game then
            // draws for this hand and the parts below sit in it until undo.
            apply(event.getPoseStack(), x, y, z, pitch, yaw, roll);
            parts(event, player, stack);
            return;
        }
        // Reached when the gun hand's stack is not a firearm; the eased weights and hold are
        // cleared.
        aim = 0f;
        ready = 0f;
        readyUntil = 0;
    }

    /**
     * Pistol counterpart of the musket path: carry and run blended by run, then ready, aim and
     * drill, plus per-stance P_OFF offsets that move the gun without moving the gripping hand.
     */
    private static void pistol(RenderHandEvent event, AbstractClientPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        float run = runOf(player);
        float ground = groundOf(player);
        float walkPhase = player.walkAnimation.position(event.getPartialTick()) * 0.6662f;
        float swing = Mth.sin(walkPhase) * ground;
        float lift = (1f - Mth.abs(Mth.cos(walkPhase))) * ground;
        float yaw = Mth.lerp(run, P_CARRY_YAW, P_RUN_YAW);
        float roll = Mth.lerp(run, P_CARRY_ROLL, P_RUN_ROLL) + P_BOB_ROLL * swing * run;
        float pitch = Mth.lerp(run, P_CARRY_PITCH, P_RUN_PITCH) + P_BOB_PITCH * lift * run;
        float x = Mth.lerp(run, P_CARRY_X, P_RUN_X) + P_BOB_X * swing * run;
        float y = Mth.lerp(run, P_CARRY_Y, P_RUN_Y) + P_BOB_Y * lift * run;
        float z = Mth.lerp(run, P_CARRY_Z, P_RUN_Z) + P_BOB_Z * swing * run;
        float aimS = aim * aim * (3f - 2f * aim);
        float readyS = ready * ready * (3f - 2f * ready) * (1f - run) * (1f - aimS);
        yaw = Mth.lerp(readyS, yaw, P_READY_YAW);
        roll = Mth.lerp(readyS, roll, P_READY_ROLL);
        pitch = Mth.lerp(readyS, pitch, P_READY_PITCH);
        x = Mth.lerp(readyS, x, P_READY_X);
        y = Mth.lerp(readyS, y, P_READY_Y);
        z = Mth.lerp(readyS, z, P_READY_Z);
        yaw = Mth.lerp(aimS, yaw, P_AIM_YAW);
        roll = Mth.lerp(aimS, roll, 0f);
        pitch = Mth.lerp(aimS, pitch, 0f);
        x = Mth.lerp(aimS, x, P_AIM_X);
        y = Mth.lerp(aimS, y, P_AIM_Y);
        z = Mth.lerp(aimS, z, P_AIM_Z);
        // The load pose counts only during the pistol drill.
        float loadW = FirearmReload.pistolDrill() ? FirearmReload.poseWeight(event.getPartialTick()) : 0f;
        if (loadW > 0f) {
            yaw = Mth.lerp(loadW, yaw, P_LOAD_YAW);
            roll = Mth.lerp(loadW, roll, P_LOAD_ROLL);
            pitch = Mth.lerp(loadW, pitch, P_LOAD_PITCH);
            x = Mth.lerp(loadW, x, P_LOAD_X);
            y = Mth.lerp(loadW, y, P_LOAD_Y);
            z = Mth.lerp(loadW, z, P_LOAD_Z);
        }
        // The gun arm aims at the stance before the P_OFF offset, so the offset shifts the gun
        // relative to that hand.
        float handX = x;
        float handY = y;
        float handZ = z;
        // Each offset is blended carry to run by run, to ready by readyS, to aim by aimS, then
        // faded to 0 by the drill. Example: run 1 with ready and aim at 0 gives (-0.05, -0.06, 0).
        float offX = Mth.lerp(aimS, Mth.lerp(readyS, Mth.lerp(run, P_OFF[0][0], P_OFF[1][0]), P_OFF[2][0]), P_OFF[3][0]);
        float offY = Mth.lerp(aimS, Mth.lerp(readyS, Mth.lerp(run, P_OFF[0][1], P_OFF[1][1]), P_OFF[2][1]), P_OFF[3][1]);
        float offZ = Mth.lerp(aimS, Mth.lerp(readyS, Mth.lerp(run, P_OFF[0][2], P_OFF[1][2]), P_OFF[2][2]), P_OFF[3][2]);
        offX = Mth.lerp(loadW, offX, 0f);
        offY = Mth.lerp(loadW, offY, 0f);
        offZ = Mth.lerp(loadW, offZ, 0f);
        // stance adds x, y, z after its turns, so the offset is first rotated back by yaw, roll
        // and pitch, which for a gun on the right makes it move along the unturned view axes.
        if (offX != 0f || offY != 0f || offZ != 0f) {
            Vector3f offset = new Vector3f(offX, offY, offZ);
            new Quaternionf().rotationY(yaw * Mth.DEG_TO_RAD).rotateZ(roll * Mth.DEG_TO_RAD).rotateX(pitch * Mth.DEG_TO_RAD)
                    .transformInverse(offset);
            x += offset.x;
            y += offset.y;
            z += offset.z;
        }
        aBobPitch = 0f;
        aBobRoll = 0f;
        aBobY = 0f;
        aBobX = 0f;
        if (aimS > 0f && mc.options.bobView().get()) {
            float cancel = (1f - AIM_BOB_KEEP) * aimS;
            float walked = player.avatarState().getBackwardsInterpolatedWalkDistance(event.getPartialTick());
            float bob = player.avatarState().getInterpolatedBob(event.getPartialTick());
            aBobX = Mth.sin(walked * Mth.PI) * bob * 0.5f * cancel;
            aBobY = -Math.abs(Mth.cos(walked * Mth.PI) * bob) * cancel;
            aBobRoll = Mth.sin(walked * Mth.PI) * bob * 3f * cancel;
            aBobPitch = Math.abs(Mth.cos(walked * Mth.PI - 0.2f) * bob) * 5f * cancel;
            PoseStack ps = event.getPoseStack();
            ps.mulPose(Axis.XP.rotationDegrees(-aBobPitch));
            ps.mulPose(Axis.ZP.rotationDegrees(-aBobRoll));
            ps.translate(-aBobX, -aBobY, 0f);
        }
        // Gun shoulder blends from carry to ready to aim.
        Vector3f shoulder = new Vector3f(P_SHOULDER).lerp(P_SHOULDER_READY, readyS).lerp(P_SHOULDER_AIM, aimS);
        boolean gunOnRight = fpMir > 0;
        gripArm(event, player, gunOnRight, P_GRIP, shoulder, 0f, 1f, P_WRAP, false, yaw, roll, pitch, handX, handY,
                handZ);
        // During the drill the support arm reaches for the reload's grip, using the stance with
        // P_OFF included.
        if (FirearmReload.pistolDrill()) {
            gripArm(event, player, !gunOnRight, FirearmReload.rightGrip(event.getPartialTick()), P_DRILL_SHOULDER, 0f,
                    P_DRILL_STRETCH, new Vector3f(1f, 0f, 0f), false, yaw, roll, pitch, x, y, z);
        }
        apply(event.getPoseStack(), x, y, z, pitch, yaw, roll);
        pistolParts(event, stack(player));
    }

    private static ItemStack stack(AbstractClientPlayer player) {
        return gunHeld(player);
    }

    /**
     * Draws quads untinted and without foil; a null collection draws nothing.
     */
    static void submitQuads(SubmitNodeCollector collector, PoseStack pose, int light,
            @org.jspecify.annotations.Nullable QuadCollection quads) {
        if (quads != null) {
            collector.submitItem(pose, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, 0, NO_TINTS,
                    quads.getAll(), ItemStackRenderState.FoilType.NONE);
        }
    }

    // ramrod and hammer of the musket, drawn apart so they can move
    private static void parts(RenderHandEvent event, AbstractClientPlayer player, ItemStack stack) {
        // The rod follows the reload offset and lift; the hammer angle comes from the reload while
        // active, otherwise 0 when unloaded and not just loaded, else 15 degrees.
        Minecraft mc = Minecraft.getInstance();
        float rodOff = FirearmReload.rodOffset(event.getPartialTick());
        float cock = FirearmReload.active() ? FirearmReload.hammerAngle(event.getPartialTick())
                : !FirearmItem.isLoaded(stack) && !FirearmReload.justLoaded() ? 0f : 15f;
        QuadCollection rod = mc.getModelManager().getStandaloneModel(ROD_MODEL);
        QuadCollection hammer = mc.getModelManager().getStandaloneModel(HAMMER_MODEL);
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        PoseStack pose = event.getPoseStack();
        // The outer push holds the hand chain and each part gets its own push, so one part's
        // offset or turn does not reach the next; all are popped, leaving the stance from apply.
        pose.pushPose();
        handChain(pose, true, event.getEquipProgress());
        pose.pushPose();
        pose.translate(rodOff, FirearmReload.rodLift(event.getPartialTick()), fpMir < 0 ? ROD_FLANK : 0f);
        submitQuads(collector, pose, event.getPackedLight(), rod);
        pose.popPose();
        pose.pushPose();
        // For a gun on the left the hammer shifts by COCK_FLANK on z before turning about its
        // pivot.
        if (fpMir < 0) pose.translate(0f, 0f, COCK_FLANK);
        pose.translate(COCK_PIVOT_X, COCK_PIVOT_Y, COCK_PIVOT_Z);
        pose.mulPose(Axis.ZP.rotationDegrees(cock));
        pose.translate(-COCK_PIVOT_X, -COCK_PIVOT_Y, -COCK_PIVOT_Z);
        submitQuads(collector, pose, event.getPackedLight(), hammer);
        pose.popPose();
        pose.popPose();
    }

    private static void pistolParts(RenderHandEvent event, ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // The pistol rod slides only during the drill, though its lift is read from the reload at
        // any time.
        float rodOff = FirearmReload.pistolDrill() ? FirearmReload.rodOffset(event.getPartialTick()) : 0f;
        float cock = FirearmReload.pistolDrill() ? FirearmReload.hammerAngle(event.getPartialTick())
                : !FirearmItem.isLoaded(stack) && !FirearmReload.justLoaded() ? 0f : 15f;
        QuadCollection rod = mc.getModelManager().getStandaloneModel(P_ROD_MODEL);
        QuadCollection hammer = mc.getModelManager().getStandaloneModel(P_HAMMER_MODEL);
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        handChain(pose, false, event.getEquipProgress());
        pose.pushPose();
        pose.translate(rodOff, FirearmReload.rodLift(event.getPartialTick()), fpMir < 0 ? P_ROD_FLANK : 0f);
        submitQuads(collector, pose, event.getPackedLight(), rod);
        pose.popPose();
        pose.pushPose();
        if (fpMir < 0) pose.translate(0f, 0f, P_COCK_FLANK);
        pose.translate(P_COCK_X, P_COCK_Y, P_COCK_Z);
        pose.mulPose(Axis.ZP.rotationDegrees(cock));
        pose.translate(-P_COCK_X, -P_COCK_Y, -P_COCK_Z);
        submitQuads(collector, pose, event.getPackedLight(), hammer);
        pose.popPose();
        pose.popPose();
    }

    /**
     * Places both musket arms. Grips and the left shoulder move toward their aim targets by readyS
     * and then by aimS, while the right shoulder follows aim only; reach, the larger of the two,
     * sets the support arm's stretch.
     */
    private static void hands(RenderHandEvent event, AbstractClientPlayer player, ItemStack stack, float readyS,
            float aimS, float yaw, float roll, float pitch, float cx, float cy, float cz) {
        // Both lerps go to the same target, so readyS 0.5 then aimS 0.5 ends three quarters of the
        // way there.
        Vector3f gripLeft = new Vector3f(GRIP_LEFT).lerp(GRIP_LEFT_AIM, readyS).lerp(GRIP_LEFT_AIM, aimS);
        Vector3f gripRight = new Vector3f(GRIP_RIGHT).lerp(GRIP_RIGHT_AIM, readyS).lerp(GRIP_RIGHT_AIM, aimS);
        Vector3f shoulderRight = new Vector3f(SHOULDER_RIGHT).lerp(SHOULDER_RIGHT_AIM, aimS);
        Vector3f shoulderLeft = new Vector3f(SHOULDER_LEFT).lerp(SHOULDER_LEFT_AIM, readyS)
                .lerp(SHOULDER_LEFT_AIM, aimS);
        float reach = Math.max(readyS, aimS);
        float stretchRight = 1f;
        float dropRight = DROP_RIGHT;
        // A running reload overrides all of these with the load grips, aim shoulders, full reach,
        // a doubled gun arm and no drop.
        if (FirearmReload.active()) {
            gripRight = FirearmReload.rightGrip(event.getPartialTick());
            gripLeft = new Vector3f(GRIP_LEFT_LOAD);
            shoulderRight = new Vector3f(SHOULDER_RIGHT_AIM);
            shoulderLeft = new Vector3f(SHOULDER_LEFT_AIM);
            reach = 1f;
            stretchRight = STRETCH_RIGHT_LOAD;
            dropRight = 0f;
        }
        boolean gunOnRight = fpMir > 0;
        Vector3f alongBore = new Vector3f(1f, 0f, 0f);
        // The gun arm is the right one when fpMir is positive.
        gripArm(event, player, gunOnRight, gripRight, shoulderRight, dropRight, stretchRight, alongBore, true, yaw,
                roll, pitch, cx, cy, cz);
        gripArm(event, player, !gunOnRight, gripLeft, shoulderLeft, DROP_LEFT, Mth.lerp(reach, 1f, STRETCH_LEFT_AIM),
                alongBore, true, yaw, roll, pitch, cx, cy, cz);
    }

    // draws a first person arm turned so its hand lands on the grip point of the gun
    private static void gripArm(RenderHandEvent event, AbstractClientPlayer player, boolean right, Vector3f grip,
            Vector3f shoulder, float drop, float stretch, Vector3f wrapAxis, boolean musket, float yaw, float roll,
            float pitch, float cx, float cy, float cz) {
        // Builds a probe stack with the same stance and hand chain as the gun to find the grip
        // point in view space, measures the arm at rest, and turns it about the grip so the hand
        // lands there.
        Minecraft mc = Minecraft.getInstance();
        AvatarRenderer<AbstractClientPlayer> renderer = mc.getEntityRenderDispatcher().getPlayerRenderer(player);
        // With no player renderer no arm is drawn.
        if (renderer == null) return;
        float side = right ? 1f : -1f;
        PoseStack probe = new PoseStack();
        stance(probe, cx, cy, cz, pitch, yaw, roll);
        handChain(probe, musket, event.getEquipProgress());
        // drop lowers the grip in gun-model y before mapping.
        Vector3f target = new Vector3f(grip.x, grip.y - drop, grip.z);
        probe.last().pose().transformPosition(target);
        shoulder = mirror(shoulder, fpMir);
        PoseStack reach = new PoseStack();
        armChain(reach, side);
        PlayerModel model = renderer.getModel();
        ModelPart limb = right ? model.rightArm : model.leftArm;
        // The arm's rotations are zeroed while measuring so a pose set on the shared model is left
        // out, then restored for other renders.
        float savedX = limb.xRot;
        float savedY = limb.yRot;
        float savedZ = limb.zRot;
        limb.xRot = 0f;
        limb.yRot = 0f;
        limb.zRot = 0f;
        limb.translateAndRotate(reach);
        limb.xRot = savedX;
        limb.yRot = savedY;
        limb.zRot = savedZ;
        // hand and root give the rest arm's direction and hand position in view space.
        Vector3f hand = new Vector3f(0f, HAND_DOWN_THE_ARM, 0f);
        Vector3f root = new Vector3f(0f, 0f, 0f);
        reach.last().pose().transformPosition(hand);
        reach.last().pose().transformPosition(root);
        Vector3f gun = new Vector3f(wrapAxis);
        probe.last().pose().transformDirection(gun);
        gun.normalize();
        // Wanted frame: y from shoulder to grip, x the gun axis with its y part removed, z their
        // cross; if the gun axis lies along y, x falls back to world x.
        Vector3f wantY = new Vector3f(target).sub(shoulder).normalize();
        Vector3f wantX = new Vector3f(gun).sub(new Vector3f(wantY).mul(gun.dot(wantY)));
        if (wantX.lengthSquared() < 1e-6f) wantX.set(1f, 0f, 0f);
        wantX.normalize();
        Vector3f wantZ = new Vector3f(wantY).cross(wantX).normalize();
        // Current frame of the arm, built the same way from its rest direction and its mirrored x
        // axis.
        Vector3f haveY = new Vector3f(hand).sub(root).normalize();
        Vector3f haveX = new Vector3f(fpMir, 0f, 0f);
        reach.last().pose().transformDirection(haveX);
        haveX.sub(new Vector3f(haveY).mul(haveX.dot(haveY)));
        if (haveX.lengthSquared() < 1e-6f) haveX.set(0f, 0f, 1f);
        haveX.normalize();
        Vector3f haveZ = new Vector3f(haveY).cross(haveX).normalize();
        Matrix3f want = new Matrix3f(wantX, wantY, wantZ);
        Matrix3f have = new Matrix3f(haveX, haveY, haveZ);
        // want × haveᵀ is the rotation taking the current frame onto the wanted one; both are
        // orthonormal, so setFromNormalized applies.
        Quaternionf swing = new Quaternionf().setFromNormalized(want.mul(have.transpose()));
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Stretch acts along the shoulder-to-grip line: turn that line to +y, scale y, turn back,
        // all about the grip point, so the hand stays put.
        if (stretch != 1f) {
            // lengthen the arm along the shoulder to grip line, about the grip
            Quaternionf toUp = new Quaternionf().rotationTo(wantY, new Vector3f(0f, 1f, 0f));
            pose.translate(target.x, target.y, target.z);
            pose.mulPose(new Quaternionf(toUp).invert());
            pose.scale(1f, stretch, 1f);
            pose.mulPose(toUp);
            pose.translate(-target.x, -target.y, -target.z);
        }
        // Read from the arm outward: the chain puts the hand at the point measured above, the
        // shift moves it onto the grip, and the swing turns about the grip, which keeps the hand
        // there.
        pose.translate(target.x, target.y, target.z);
        pose.mulPose(swing);
        pose.translate(-target.x, -target.y, -target.z);
        pose.translate(target.x - hand.x, target.y - hand.y, target.z - hand.z);
        // armChain repeats the chain used to measure, so the drawn hand matches the measured one.
        armChain(pose, side);
        drawArm(event.getSubmitNodeCollector(), pose, event.getPackedLight(), player, renderer, right);
        pose.popPose();
    }

    /**
     * Draws the player's own arm with the skin texture, with the sleeve only when that layer is
     * shown.
     */
    private static void drawArm(SubmitNodeCollector collector, PoseStack pose, int light, AbstractClientPlayer player,
            AvatarRenderer<AbstractClientPlayer> renderer, boolean right) {
        Identifier texture = player.getSkin().body().texturePath();
        if (right) {
            renderer.renderRightHand(pose, collector, light, texture, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE),
                    player);
        } else {
            renderer.renderLeftHand(pose, collector, light, texture, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE),
                    player);
        }
    }

    /**
     * Fixed first-person arm placement; side mirrors its turns and shifts. gripArm uses it both to
     * measure and to draw, so any change moves both alike.
     */
    private static void armChain(PoseStack pose, float side) {
        pose.mulPose(Axis.YP.rotationDegrees(side * 45f));
        pose.translate(side * -1f, 3.6f, 3.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(side * 120f));
        pose.mulPose(Axis.XP.rotationDegrees(200f));
        pose.mulPose(Axis.YP.rotationDegrees(side * -135f));
        pose.translate(side * 5.6f, 0f, 0f);
    }

    /**
     * Applies the stance to the event stack and records its mirrored values so undo can reverse
     * it.
     */
    private static void apply(PoseStack pose, float x, float y, float z, float pitch, float yaw, float roll) {
        stance(pose, x, y, z, pitch, yaw, roll);
        aX = fpMir * x;
        aY = y;
        aZ = z;
        aPitch = pitch;
        aYaw = fpMir * yaw;
        aRoll = fpMir * roll;
        aPivotX = fpMir * PIVOT_X;
        applied = true;
    }

    // reverses apply() and the bob cancel, in reverse order
    private static void undo(PoseStack pose) {
        // Exact inverse of stance and then of the bob cancel, in reverse order: offset, pivot,
        // pitch, roll, yaw, pivot back, then bob translation, roll and pitch.
        pose.translate(-aX, -aY, -aZ);
        pose.translate(aPivotX, PIVOT_Y, PIVOT_Z);
        pose.mulPose(Axis.XP.rotationDegrees(-aPitch));
        pose.mulPose(Axis.ZP.rotationDegrees(-aRoll));
        pose.mulPose(Axis.YP.rotationDegrees(-aYaw));
        pose.translate(-aPivotX, -PIVOT_Y, -PIVOT_Z);
        pose.translate(aBobX, aBobY, 0f);
        pose.mulPose(Axis.ZP.rotationDegrees(aBobRoll));
        pose.mulPose(Axis.XP.rotationDegrees(aBobPitch));
    }
}

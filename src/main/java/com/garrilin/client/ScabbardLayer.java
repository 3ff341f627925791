package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws the scabbard of the player's sword on the body. The full model holds the sheathed blade,
 * the empty one does not. While a sheathing animation runs, the scabbard follows
 * {@link SheathGeometry#applySheathMotion}.
 * <p>
 * For remote players the stowed sword is kept per player in a weak map.
 */
public class ScabbardLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /** Offset from the body pivot: in, down, and back behind the body. */
    static final float IN = -0.05f, DOWN = 0.06f, BACK = 0.10f;

    /**
     * The three name arrays and the textures are indexed by the same sword number, so they must
     * keep the same order and length.
     */
    static final String[] SWORDS = {"cutlass", "sabre", "rapier"};
    /** {@code _scabbard} holds the blade. {@code _scabbard2} does not. */
    static final String[] FULL_MODELS = {"cutlass_scabbard", "sabre_scabbard", "rapier_scabbard"};
    static final String[] EMPTY_MODELS = {"cutlass_scabbard2", "sabre_scabbard2", "rapier_scabbard2"};
    static final Identifier[] TEXTURES = buildTextures();

    private static Identifier[] buildTextures() {
        Identifier[] t = new Identifier[SWORDS.length];
        for (int i = 0; i < SWORDS.length; i++)
            t[i] = Identifier.fromNamespaceAndPath("garrilin", "textures/item/" + SWORDS[i] + ".png");
        return t;
    }

    /** Meshes by model name, loaded on first use and dropped by {@link #clear()}. */
    private static final Map<String, OutfitMesh> MESHES = new HashMap<>();
    /** The stowed sword of remote players. Weak, so players that are gone are forgotten. */
    private static final Map<AbstractClientPlayer, Byte> REMOTE_STOWED = new WeakHashMap<>();

    public ScabbardLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    /** Drop every mesh, so it is loaded again from the model files. */
    public static void clear() {
        MESHES.clear();
    }

    /** Stores the stowed sword for the player with the given entity id, if it is loaded. */
    public static void syncStowed(int entityId, byte stowed) {
        // Packets can arrive before a level exists; then the value is dropped.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (mc.level.getEntity(entityId) instanceof AbstractClientPlayer player)
            REMOTE_STOWED.put(player, stowed);
    }

    /** The stowed sword for a remote player, or {@code -1} if none is known. */
    public static int remoteStowed(AbstractClientPlayer player) {
        // A missing entry, for example a player never synced or already collected, reads as -1.
        Byte s = REMOTE_STOWED.get(player);
        return s == null ? -1 : s;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector queue, int packedLight,
                       AvatarRenderState state, float playerYRot, float playerXRot) {
        if (state.isInvisible || state.isSpectator) return;
        SaltPose data = SaltPose.of(state);
        if (data == null) return;
        int sword = data.scabbardSword;
        // A sword number outside the arrays means no scabbard; this also guards the array lookups
        // below.
        if (sword < 0 || sword >= SWORDS.length) return;

        // Whether the blade shows comes from the pose data.
        String model = data.scabbardEmpty ? EMPTY_MODELS[sword] : FULL_MODELS[sword];
        // Each model is loaded once and cached by name until clear(); a load for the full and the
        // empty model happens separately.
        OutfitMesh mesh = MESHES.computeIfAbsent(model,
                name -> OutfitMesh.loadBlockbench(Identifier.fromNamespaceAndPath("garrilin",
                        "models/entity/" + name + ".obj")));

        poseStack.pushPose();
        // Moving into the body's space first makes the scabbard follow the body's turn and lean.
        this.getParentModel().body.translateAndRotate(poseStack);
        // The sheath motion is applied before the fixed offset, so the tilt turns around the mouth
        // in body space.
        if (data.scabbardAnimating) SheathGeometry.applySheathMotion(poseStack, sword, data.scabbardArc);
        poseStack.translate(IN, DOWN, BACK);
        queue.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURES[sword]),
                (pose, buffer) -> mesh.render(pose, buffer, packedLight, OverlayTexture.NO_OVERLAY, 1.0f, 1.0f, 1.0f,
                        1.0f));
        // Pops the push above so later layers see the parent pose unchanged.
        poseStack.popPose();
    }
}

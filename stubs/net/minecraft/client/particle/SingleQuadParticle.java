// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle: a particle drawn as one camera-facing textured quad (extracted as a recorded quad).
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        float px = (float) (Mth.lerp(partialTick, xo, x) - camera.position().x);
        float py = (float) (Mth.lerp(partialTick, yo, y) - camera.position().y);
        float pz = (float) (Mth.lerp(partialTick, zo, z) - camera.position().z);
        Quaternionf facing = new Quaternionf(camera.rotation());
        if (roll != 0.0F) facing.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        int color = (int) (alpha * 255.0F) << 24 | (int) (rCol * 255.0F) << 16 | (int) (gCol * 255.0F) << 8 | (int) (bCol * 255.0F);
        state.add(px, py, pz, facing, getQuadSize(partialTick), sprite, color, getLightColor(partialTick));
    }

    public float getQuadSize(float partialTick) { return quadSize; }

    /**
     * Always full-bright light in this stub, whatever the particle's position; the game's particle
     * reads the light level at its position in the world.
     */
    protected int getLightColor(float partialTick) { return 0xF000F0; }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    protected Layer getLayer() { return Layer.OPAQUE; }

    public enum Layer {
        OPAQUE, TRANSLUCENT
    }
}

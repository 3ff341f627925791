// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player, moved by its input each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    public ClientInput input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void aiStep() {
        // The input is read, and offered to the mod, in the player's own tick, after its vehicle ticked.
        input.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.keyPresses.shift());
        setSprinting(input.keyPresses.sprint() && input.hasForwardImpulse());
        if (isPassenger() || noPhysics) return;
        // This stub moves the player itself with fixed numbers (speed 0.1, sprint 1.3 times, sneak
        // 0.3 times, drag 0.6, jump 0.42) and adds no gravity; the game hands this movement to the
        // living-entity travel code, which applies block friction and gravity.
        Vec2 move = input.getMoveVector();
        float speed = 0.1F * (isSprinting() ? 1.3F : 1.0F) * (isShiftKeyDown() ? 0.3F : 1.0F);
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        float sin = Mth.sin(yaw), cos = Mth.cos(yaw);
        Vec3 motion = getDeltaMovement();
        double dx = (move.x * cos - move.y * sin) * speed;
        double dz = (move.y * cos + move.x * sin) * speed;
        double dy = motion.y;
        if (input.keyPresses.jump() && onGround()) dy = 0.42;
        Vec3 step = new Vec3(motion.x * 0.6 + dx, dy, motion.z * 0.6 + dz);
        if (step.lengthSqr() > 1.0E-7) {
            move(MoverType.SELF, step);
            walkAnimation.update((float) Math.min(1.0, Math.sqrt(step.horizontalDistanceSqr()) * 4.0), 0.4F, 1.0F);
        } else {
            walkAnimation.update(0.0F, 0.4F, 1.0F);
        }
        setDeltaMovement(step.x, step.y * 0.8, step.z);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        connection.closeContainer();
        if (minecraft.gui.screen() instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) {
            minecraft.gui.setScreen(null);
        }
    }
}

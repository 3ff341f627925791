// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: experience points lying in the world.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.syncher.SynchedEntityData;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Drops {@code amount} experience at {@code pos}, as one orb. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Minecraft splits a larger amount over several orbs of set sizes and may merge them with
        // nearby orbs.
        if (amount > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    public int getValue() { return value; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) { value = input.getIntOr("Value", 0); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { output.putInt("Value", value); }
}

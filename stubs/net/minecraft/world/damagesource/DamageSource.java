// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: the kind of damage, its causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    /**
     * A stored flag; Minecraft reads this from the damage type's tags.
     */
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    /** The entity to blame (the shooter of an arrow, the attacker). */
    @Nullable
    public Entity getEntity() { return causingEntity; }

    /** The entity that struck (the arrow itself, or the attacker). */
    @Nullable
    public Entity getDirectEntity() { return directEntity; }

    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }

    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}

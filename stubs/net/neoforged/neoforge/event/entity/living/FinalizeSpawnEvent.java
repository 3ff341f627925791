// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent: a mob is finishing its spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * Not cancellable in this stub, unlike NeoForge's.
 */
public class FinalizeSpawnEvent extends EntityEvent {
    private final EntitySpawnReason spawnType;
    private final Object spawner;

    /** spawner: the spawner block entity or entity that made the mob, or null. */
    public FinalizeSpawnEvent(Mob entity, EntitySpawnReason spawnType, Object spawner) {
        super(entity);
        this.spawnType = spawnType;
        this.spawner = spawner;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    public Object getSpawner() {
        return spawner;
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.entity.PartEntity: a piece of a multipart entity, never saved.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() { return parent; }

    @Override
    public boolean shouldBeSaved() { return false; }
}

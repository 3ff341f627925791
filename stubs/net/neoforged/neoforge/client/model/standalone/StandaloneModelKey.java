// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.StandaloneModelKey: names a model baked on its own.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelDebugName;

public final class StandaloneModelKey<T> {
    private final ModelDebugName name;

    public StandaloneModelKey(ModelDebugName name) {
        this.name = name;
    }

    public String getName() {
        return name.debugName();
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + getName() + "]";
    }
}

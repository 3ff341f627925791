// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: where load code reads named values.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean def);

    byte getByteOr(String key, byte def);

    int getIntOr(String key, int def);

    long getLongOr(String key, long def);

    float getFloatOr(String key, float def);

    double getDoubleOr(String key, double def);

    String getStringOr(String key, String def);

    Optional<String> getString(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInputList childrenListOrEmpty(String key);

    interface ValueInputList extends Iterable<ValueInput> {
    }
}

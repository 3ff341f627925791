// Stand-in for Mojang's com.mojang.blaze3d.vertex.ByteBufferBuilder: a growable byte buffer for built meshes.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        // Heap memory here; Minecraft's ByteBufferBuilder allocates native memory off the heap.
        buffer = ByteBuffer.allocate(Math.max(16, capacity)).order(ByteOrder.nativeOrder());
    }

    void ensure(int more) {
        if (buffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more)).order(ByteOrder.nativeOrder());
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    @Override
    public void close() {
        buffer = null;
    }
}

package fr.zenberel.modules.common.cache.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Keeps a type out of the cache (registered for Bitmap): nothing is written and null is read
 * back.
 */
public class NoOpTypeSerializer extends Serializer<Object> {

    @Override
    public void write(Kryo kryo, Output output, Object object) {
    }

    @Override
    public Object read(Kryo kryo, Input input, Class<Object> type) {
        // Every field of this type is null after a cache read, so its value must be obtained
        // again.
        return null;
    }
}

// Stand-in for Mojang's DataFixerUpper MapCodec (see README).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

// Reads and writes some fields of a JSON object.
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonOps ops, JsonObject input);

    public abstract DataResult<JsonObject> encode(A value, JsonOps ops, JsonObject prefix);

    // As in the game, a field that is absent or cannot be read gives the default.
    public MapCodec<A> orElse(A value) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonOps ops, JsonObject input) { return DataResult.success(self.decode(ops, input).result().orElse(value)); }

            @Override
            public DataResult<JsonObject> encode(A v, JsonOps ops, JsonObject prefix) {
                DataResult<JsonObject> r = self.encode(v, ops, prefix);
                return r.isSuccess() ? r : DataResult.success(prefix);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }

    public Codec<A> codec() {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonOps ops, JsonElement input) {
                return input instanceof JsonObject o ? decode(ops, o) : DataResult.error(() -> "Not a JSON object: " + input);
            }

            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, A value) { return encode(value, ops, new JsonObject()).map(o -> o); }
        };
    }
}

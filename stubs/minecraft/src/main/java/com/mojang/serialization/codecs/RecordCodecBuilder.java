// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder (see README).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

// One field of a record codec: how to read it and how to get it from the record.
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }
    }

    /**
     * Only one-field groups exist here, where DataFixerUpper's Instance groups up to sixteen
     * fields.
     */
    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function<? super F1, ? extends O> ctor) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public DataResult<O> decode(JsonOps ops, JsonObject input) { return f1.codec.decode(ops, input).map(ctor); }

                @Override
                public DataResult<JsonObject> encode(O value, JsonOps ops, JsonObject prefix) {
                    return f1.codec.encode(f1.getter.apply(value), ops, prefix);
                }
            });
        }
    }
}

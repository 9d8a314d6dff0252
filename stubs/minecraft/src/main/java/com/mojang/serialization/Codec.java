// Stand-in for Mojang's DataFixerUpper Codec (see README).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.function.Function;

// Decodes from and encodes to JSON only.
public interface Codec<A> {
    Codec<Integer> INT = of((ops, in) -> ops.getNumberValue(in).map(Number::intValue), (ops, v) -> DataResult.success(ops.createNumeric(v)));
    Codec<String> STRING = of(JsonOps::getStringValue, (ops, v) -> DataResult.success(ops.createString(v)));

    DataResult<A> parse(JsonOps ops, JsonElement input);

    DataResult<JsonElement> encodeStart(JsonOps ops, A value);

    private static <A> Codec<A> of(java.util.function.BiFunction<JsonOps, JsonElement, DataResult<A>> decoder,
                                   java.util.function.BiFunction<JsonOps, A, DataResult<JsonElement>> encoder) {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonOps ops, JsonElement input) { return decoder.apply(ops, input); }

            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, A value) { return encoder.apply(ops, value); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((ops, in) -> parse(ops, in).map(to), (ops, v) -> encodeStart(ops, from.apply(v)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonOps ops, JsonObject input) {
                JsonElement e = input.get(name);
                return e == null ? DataResult.error(() -> "No key " + name + " in " + input) : parse(ops, e);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonOps ops, JsonObject prefix) {
                return encodeStart(ops, value).map(e -> {
                    prefix.add(name, e);
                    return prefix;
                });
            }
        };
    }
}

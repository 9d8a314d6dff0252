// Stand-in for Mojang's DataFixerUpper JsonOps (see README).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

// The JSON side of a codec: reading and making primitives.
public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    /**
     * A numeric primitive fails here, where DataFixerUpper's JsonOps returns its text as the
     * string.
     */
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }

    public JsonElement createString(String s) { return new JsonPrimitive(s); }
}

// Stand-in for NeoForge's ModConfigSpec (see README).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public String getPath() { return path; }
        public String getComment() { return comment; }
        public T getDefault() { return defaultValue; }
        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        /** Out-of-range values are refused, as the config file loader refuses them. */
        @Override public void set(Integer value) {
            if (value < min || value > max) throw new IllegalArgumentException(getPath() + " out of range: " + value);
            super.set(value);
        }
    }
}

// Stand-in for NeoForge's ModConfigSpec: values with defaults and ranges, no config file (see README).
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        /** Comments only go to the config file, which the stand-in does not write. */
        public Builder comment(String... lines) { return this; }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(path, defaultValue, min, max);
        }

        public ModConfigSpec build() { return new ModConfigSpec(); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public String getPath() { return path; }
        public T getDefault() { return defaultValue; }
        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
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

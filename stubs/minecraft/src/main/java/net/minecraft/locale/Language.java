// Stand-in for Minecraft's Language (see README).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The English table, merged from every assets/<ns>/lang/en_us.json on the class path.
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new ConcurrentHashMap<>();

    private Language() {
    }

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    public boolean has(String key) { return table.containsKey(key); }

    public static void load(Collection<String> namespaces) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String ns : namespaces) {
            try {
                Enumeration<URL> urls = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            // Values are stored unchanged, unlike Minecraft, which rewrites %d and
                            // %f format specifiers to %s when loading.
                            INSTANCE.table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to load language for " + ns, e);
            }
        }
    }
}

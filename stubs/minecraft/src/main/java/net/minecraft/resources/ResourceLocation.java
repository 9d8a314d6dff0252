// Stand-in for Minecraft's ResourceLocation (see README).
package net.minecraft.resources;

public final class ResourceLocation {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = check(namespace, false, namespace, path);
        this.path = check(path, true, namespace, path);
    }

    private static String check(String s, boolean isPath, String ns, String path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || isPath && c == '/')) {
                // The stub throws IllegalArgumentException here, where the game throws its own
                // ResourceLocationException.
                throw new IllegalArgumentException("Non [a-z0-9_.-" + (isPath ? "/" : "") + "] character in "
                        + (isPath ? "path" : "namespace") + " of location: " + ns + ":" + path);
            }
        }
        return s;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(DEFAULT_NAMESPACE, path); }

    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        if (i < 0) return withDefaultNamespace(id);
        String ns = id.substring(0, i);
        return new ResourceLocation(ns.isEmpty() ? DEFAULT_NAMESPACE : ns, id.substring(i + 1));
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}

// Stand-in for Minecraft's RecipeManager: reads data/<ns>/recipe/*.json of the loaded mods, the "type"
package net.minecraft.world.item.crafting;
// picking the registered serializer whose codec builds the recipe (see README).

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        for (Path root : ModLoader.MOD_ROOTS) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path rel = data.relativize(file);
                    // Only files directly in recipe/ are read, where the game also loads recipes
                    // from subfolders and puts the subfolder in the id.
                    if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals("recipe") || !rel.toString().endsWith(".json")) continue;
                    String name = rel.getName(2).toString();
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), name.substring(0, name.length() - 5));
                    recipes.put(id, new RecipeHolder<>(id, read(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Recipe<?> read(ResourceLocation id, JsonObject json) {
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (serializer == null) throw new IllegalStateException("Unknown recipe type in " + id + ": " + json.get("type"));
        // A recipe that fails to parse throws and stops all loading, where the game logs it and
        // skips that recipe.
        return serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); }

    /** The first crafting recipe that matches the grid, as the crafting table looks it up. */
    @SuppressWarnings("unchecked")
    public Optional<RecipeHolder<CraftingRecipe>> getRecipeFor(CraftingInput input, Level level) {
        return recipes.values().stream()
                .filter(holder -> holder.value() instanceof CraftingRecipe recipe && recipe.matches(input, level))
                .map(holder -> (RecipeHolder<CraftingRecipe>) holder)
                .findFirst();
    }
}

// Stand-in for Minecraft's DimensionDataStorage: saved data in <dimension>/data/<id>.dat (see README).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, id -> {
            try {
                CompoundTag tag = NbtIo.read(dataFolder.resolve(id + ".dat"));
                return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException e) {
                // Read errors propagate here, unlike Minecraft, which logs them and falls back to
                // a new instance.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        try {
            Files.createDirectories(dataFolder);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (!entry.getValue().isDirty()) continue;
                CompoundTag tag = new CompoundTag();
                // Only the data tag is written; Minecraft also stores a DataVersion entry.
                tag.put("data", entry.getValue().save(new CompoundTag(), registries));
                NbtIo.write(tag, dataFolder.resolve(entry.getKey() + ".dat"));
                entry.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

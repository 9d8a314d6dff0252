// Stand-in for CC: Tweaked's ComputerCraftAPI (see README).
package dan200.computercraft.api;

import dan200.computercraft.api.filesystem.WritableMount;
import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredNode;
import dan200.computercraft.core.filesystem.WritableFileMount;
import dan200.computercraft.shared.wired.WiredNodeImpl;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class ComputerCraftAPI {
    private ComputerCraftAPI() {
    }

    private static Path saveDir(MinecraftServer server, String subPath) {
        return server.getWorldPath(LevelResource.ROOT).resolve("computercraft").resolve(subPath);
    }

    /** Makes the first missing folder computercraft/parentSubPath/N, N from 0, and returns N. */
    public static synchronized int createUniqueNumberedSaveDir(MinecraftServer server, String parentSubPath) {
        Path parent = saveDir(server, parentSubPath);
        // Takes the lowest free number, so a number whose folder was deleted is handed out again;
        // CC: Tweaked instead remembers the last number it gave.
        int id = 0;
        while (Files.exists(parent.resolve(Integer.toString(id)))) id++;
        try {
            Files.createDirectories(parent.resolve(Integer.toString(id)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return id;
    }

    public static WritableMount createSaveDirMount(MinecraftServer server, String subPath, long capacity) {
        return new WritableFileMount(saveDir(server, subPath), capacity);
    }

    public static WiredNode createWiredNodeForElement(WiredElement element) {
        return new WiredNodeImpl(element);
    }
}

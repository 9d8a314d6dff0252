// Stand-in for Minecraft's MinecraftServer: an overworld and a nether over one world folder (see README).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RecipeManager recipeManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        ModLoader.load();
        this.worldDir = worldDir;
        this.recipeManager = new RecipeManager();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        Minecraft.getInstance().level = overworld().getClientLevel();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    /**
     * Always gives the empty registries, where the game gives the server's loaded ones.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public RecipeManager getRecipeManager() { return recipeManager; }

    /** Hands a task to the server thread, which runs it while it waits in managedBlock. */
    public void execute(Runnable task) { tasks.add(task); }

    /** The server thread runs handed tasks until the condition holds. */
    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            Runnable task = tasks.poll();
            if (task != null) task.run();
            else Thread.onSpinWait();
        }
    }

    /**
     * Only posts the Pre event; the game also ticks its levels and posts a Post event.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
    }

    /**
     * Only saves each level's data storage and always returns true; the game also saves chunks and
     * players.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        return true;
    }

    /** Saves, then unloads every level's block entities on both sides. */
    public void stopServer() {
        saveEverything(true, true, true);
        for (ServerLevel level : levels.values()) {
            level.unloadAll();
            level.getClientLevel().unloadAll();
        }
    }
}

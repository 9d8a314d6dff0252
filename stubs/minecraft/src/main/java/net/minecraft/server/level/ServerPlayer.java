// Stand-in for Minecraft's ServerPlayer (see README).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final String name;

    public ServerPlayer(ServerLevel level, String name) {
        super(level);
        this.name = name;
        // The player joins the level's list here; the game adds players when they enter.
        level.players().add(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public String getScoreboardName() { return name; }
}

// Stand-in for Minecraft's ServerLevel, with the client level that mirrors it (see README).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ClientLevel clientLevel;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        // Data goes under the world folder's overworld/data and the_nether/data, where the game
        // uses data and DIM-1/data.
        this.dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT)
                .resolve(dimension.location().getPath()).resolve("data"), registryAccess());
        this.clientLevel = new ClientLevel(dimension);
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public List<ServerPlayer> players() { return players; }
    public ClientLevel getClientLevel() { return clientLevel; }

    @Override
    protected void blockChanged(BlockPos pos, BlockState state) {
        clientLevel.setBlock(pos, state, 0);
    }

    /** Hands the block entity's update packet to its copy in the client level, as the network would. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        BlockEntity clientBe = clientLevel.getBlockEntity(pos);
        if (be != null && clientBe != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            clientBe.onDataPacket(packet, clientLevel.registryAccess());
        }
    }

    /** A chunk of this level unloads. */
    public void unloadChunk() {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(this));
    }
}

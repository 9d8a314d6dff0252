/*
 * Starts a test server in a given folder or a fresh temporary one, takes its overworld and one
 * player in it, and drives that player as a user would: holding items, clicking block faces,
 * sneaking and using items in the air. The other helpers read results back: block entities, the
 * player's last shown message and the count of dropped items. Closing stops the server, so tests
 * open it in try-with-resources, and reopening on the same folder loads its save. Probe is a wired
 * element whose node joins a given network and keeps the set of peripheral names it currently
 * sees.
 */
package net.soltano.cc_rj45;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredNetworkChange;
import dan200.computercraft.api.network.wired.WiredNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A server on the host stand-in with the mod loaded, one player, and the player's clicks. */
public class TestWorld implements AutoCloseable {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    /**
     * Each call gets a new temporary folder, so tests that don't pass one start from an empty
     * world.
     */
    public TestWorld() { this(newWorldDir()); }

    public TestWorld(Path worldDir) {
        server = new MinecraftServer(worldDir);
        level = server.overworld();
        player = new ServerPlayer(level, "Alex");
    }

    public static Path newWorldDir() {
        try {
            // The checked IOException is wrapped so that callers and the constructor need not
            // declare it.
            return Files.createTempDirectory("ccrj45-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces whatever the main hand held, so the next click uses this stack.
     */
    public void hold(ItemLike item, int count) { player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count)); }

    /** Places a block item against the given face of a stone block, as a player would; returns where it went. */
    public BlockPos place(ItemLike item, BlockPos pos, Direction face) {
        // The support block sits on the far side of face: face UP with pos (0,64,0) puts stone at
        // (0,63,0), and clicking its UP face places the item at pos.
        BlockPos support = pos.relative(face.getOpposite());
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        hold(item, 1);
        // Uses the item that hold put in the main hand one line earlier.
        click(support, face);
        return pos;
    }

    public BlockPos place(ItemLike item, BlockPos pos) { return place(item, pos, Direction.UP); }

    public InteractionResult click(BlockPos pos) { return click(pos, Direction.UP); }

    public InteractionResult click(BlockPos pos, Direction face) {
        // The hit lands on the block's centre, and the false flag marks a hit from outside the
        // block.
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    public InteractionResult sneakClick(BlockPos pos) {
        // Sneaking lasts only for this one click; the finally clears it even if the click throws,
        // so later clicks are plain.
        player.setShiftKeyDown(true);
        try {
            return click(pos);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    public InteractionResult useInAir(InteractionHand hand) {
        return player.gameMode.useItem(player, level, player.getItemInHand(hand), hand);
    }

    /**
     * Throws if the player has been shown no message, because index -1 is out of range.
     */
    public String lastMessage() { return player.shownMessages.get(player.shownMessages.size() - 1).getString(); }

    /**
     * Unchecked cast: the caller picks T, and a wrong type fails only where the result is used as
     * T.
     */
    @SuppressWarnings("unchecked")
    public <T> T be(BlockPos pos) { return (T) level.getBlockEntity(pos); }

    public void tick(int ticks) {
        // Runs tickServer once per requested tick; zero or a negative count runs none.
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** How many of an item lie dropped in the level. */
    public int dropped(Item item) {
        // Sums the stack counts of item entities holding that item, so one dropped stack of 3
        // counts as 3, not 1.
        return level.getAllEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem().is(item))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    @Override
    public void close() { server.stopServer(); }

    /** A wired element that joins a node's network and keeps the names of the peripherals it sees there. */
    public static class Probe implements WiredElement {
        /**
         * The node is created for this element as the field is initialised, before the constructor
         * connects it.
         */
        public final WiredNode node = ComputerCraftAPI.createWiredNodeForElement(this);
        public final Set<String> seen = new HashSet<>();

        public Probe(WiredNode joined) { node.connectTo(joined); }

        @Override public WiredNode getNode() { return node; }
        @Override public String getSenderID() { return "probe"; }
        @Override public Level getLevel() { return null; }
        @Override public Vec3 getPosition() { return Vec3.ZERO; }

        @Override
        public void networkChanged(WiredNetworkChange change) {
            // Removals are applied before additions, so a name that is both removed and added in
            // one change stays in the set.
            seen.removeAll(change.peripheralsRemoved().keySet());
            seen.addAll(change.peripheralsAdded().keySet());
        }
    }
}

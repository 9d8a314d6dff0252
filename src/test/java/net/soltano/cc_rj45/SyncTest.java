/*
 * Checks that link state made on the server reaches its other copies. Connector links made and
 * removed by player clicks must match the block entities on the client level. Bridge links in the
 * world save data must come back after a save and a restart on the same folder. The same links
 * must also reach the client-side bridge state after a broadcast.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.soltano.cc_rj45.aero.BridgeLinkWorldSaveData;
import net.soltano.cc_rj45.aero.ClientBridgeState;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import org.junit.jupiter.api.Test;

class SyncTest {
    /**
     * All three positions share one height; A is linked to both B and C, so B and C each expect
     * only A back.
     */
    private static final BlockPos A = new BlockPos(1, 70, 1), B = new BlockPos(5, 70, 1), C = new BlockPos(1, 70, 6);

    /**
     * assertInstanceOf fails the test if the client level has no block entity at pos or one of
     * another type, and otherwise returns it already cast.
     */
    private static Set<?> clientLinks(TestWorld world, BlockPos pos) {
        return assertInstanceOf(NetCableConnectorBlockEntity.class, world.level.getClientLevel().getBlockEntity(pos)).getLinks();
    }

    @Test
    void connectorLinksAndUnlinksReachTheClientCopy() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 0));
            BlockPos b = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(4, 64, 0));
            // With one cable in hand, clicking a and then b must leave exactly one link on a's
            // server copy, and each client copy must equal its server copy.
            world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 1);
            world.click(a);
            world.click(b);
            NetCableConnectorBlockEntity server = world.be(a);
            assertEquals(1, server.getLinks().size());
            assertEquals(server.getLinks(), clientLinks(world, a));
            assertEquals(world.<NetCableConnectorBlockEntity>be(b).getLinks(), clientLinks(world, b));

            // Sneak-clicking both ends must empty both client sets; the message checked is the one
            // shown after the second click.
            world.sneakClick(a);
            world.sneakClick(b);
            assertEquals("Link removed", world.lastMessage());
            assertEquals(Set.of(), clientLinks(world, a));
            assertEquals(Set.of(), clientLinks(world, b));
        }
    }

    @Test
    void bridgeLinksSurviveSaveAndLoad() {
        // Both servers use this one folder, so the second run loads what the first one saved.
        Path dir = TestWorld.newWorldDir();
        try (TestWorld world = new TestWorld(dir)) {
            BridgeLinkWorldSaveData data = BridgeLinkWorldSaveData.get(world.level);
            data.addLink(A, B);
            data.addLink(A, C);
            data.addLink(B, C);
            // B-C is added and then removed, so the reload also proves that a removal is saved;
            // the expected map lists each link under both of its ends.
            data.removeLink(B, C);
            // The explicit save writes the data into the folder before the second server reads it.
            world.server.saveEverything(true, true, true);
        }
        try (TestWorld world = new TestWorld(dir)) {
            BridgeLinkWorldSaveData data = BridgeLinkWorldSaveData.get(world.level);
            assertEquals(Map.of(A, Set.of(B, C), B, Set.of(A), C, Set.of(A)), data.getAll());
            // Links are kept per level: the nether's data must stay empty even though the
            // overworld holds two links.
            assertEquals(Map.of(), BridgeLinkWorldSaveData.get(world.server.getLevel(net.minecraft.world.level.Level.NETHER)).getAll());
        }
    }

    @Test
    void bridgeLinksReachTheClientThroughThePayload() {
        try (TestWorld world = new TestWorld()) {
            BridgeLinkWorldSaveData data = BridgeLinkWorldSaveData.get(world.level);
            data.addLink(A, B);
            data.addLink(A, C);
            // The client is compared only after a broadcast; after A-B is removed, B must drop out
            // of the client map entirely rather than stay with an empty set.
            CCRJ45.broadcastBridgeLinks(world.level);
            assertEquals(Map.of(A, Set.of(B, C), B, Set.of(A), C, Set.of(A)), ClientBridgeState.getAllLinks());

            data.removeLink(A, B);
            CCRJ45.broadcastBridgeLinks(world.level);
            assertEquals(Map.of(A, Set.of(C), C, Set.of(A)), ClientBridgeState.getAllLinks());
        }
    }
}

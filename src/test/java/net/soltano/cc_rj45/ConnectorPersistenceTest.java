/*
 * Checks that a connector's cable links come back intact from its saved tag, and that two older
 * tag layouts still load. The first pass round-trips a full save through BlockEntity.loadStatic.
 * It covers a link with no sub-level and a link to a sub-level in another dimension. The later
 * passes feed hand-built tags to the same connector through loadWithComponents.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import org.junit.jupiter.api.Test;

class ConnectorPersistenceTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    @Test
    void linksSurviveSaveAndLoadInEveryFormat() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 0));
            NetCableConnectorBlockEntity connector = world.be(a);
            UUID sub = UUID.randomUUID();
            CableLink plain = new CableLink(OVERWORLD, null, new BlockPos(3, 64, 0));
            CableLink onSub = new CableLink(ResourceLocation.parse("minecraft:the_nether"), sub, new BlockPos(1, 2, 3));
            connector.getLinks().addAll(Set.of(plain, onSub));

            // A save with full metadata carries the block entity id, which loadStatic needs to
            // rebuild a connector of the right type.
            CompoundTag saved = connector.saveWithFullMetadata(world.level.registryAccess());
            BlockEntity loaded = BlockEntity.loadStatic(a, connector.getBlockState(), saved, world.level.registryAccess());
            assertEquals(Set.of(plain, onSub), ((NetCableConnectorBlockEntity) loaded).getLinks());

            // links_rel with links_sub: offsets from the connector, sub-level ids keyed by packed offset
            CompoundTag rel = new CompoundTag();
            // The values are triples of x, y, z offsets from the connector at (0, 64, 0): (3, 0,
            // 0) gives (3, 64, 0), the plain link, and (1, -62, 3) gives (1, 2, 3).
            rel.putIntArray("links_rel", new int[] {3, 0, 0, 1, -62, 3});
            CompoundTag subs = new CompoundTag();
            subs.putUUID(Long.toString(new BlockPos(1, -62, 3).asLong()), sub);
            rel.put("links_sub", subs);
            connector.loadWithComponents(rel, world.level.registryAccess());
            // This layout carries no dimension, so the sub-level link decodes in the overworld.
            // The nether link from before is gone, so loading replaces the set rather than adding
            // to it.
            assertEquals(Set.of(plain, new CableLink(OVERWORLD, sub, new BlockPos(1, 2, 3))), connector.getLinks());

            // the oldest format: absolute packed positions
            CompoundTag abs = new CompoundTag();
            // One packed absolute position with no sub-level entry is read back as an overworld
            // link with a null sub-level id.
            abs.put("links", new LongArrayTag(new long[] {new BlockPos(3, 64, 0).asLong()}));
            connector.loadWithComponents(abs, world.level.registryAccess());
            assertEquals(Set.of(plain), connector.getLinks());
        }
    }
}

/*
 * Runnable walk-through that places two connectors 6 blocks apart in x and 2 in z, within the
 * 15-block connector limit. It holds one cable, clicks each connector once as a player would, then
 * prints every chat message and the links each connector reports. The try-with-resources closes
 * the world afterwards.
 */
package example;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.TestWorld;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;

/** Boots the mod on the host stand-in, places two connectors and links them with a cable as a player would. */
public class ExampleHost {
    public static void main(String[] args) {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 0));
            BlockPos b = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(6, 64, 2));
            world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 1);
            world.click(a);
            world.click(b);
            for (Component message : world.player.shownMessages) {
                System.out.println("Player was told: " + message.getString());
            }
            for (BlockPos pos : new BlockPos[] {a, b}) {
                NetCableConnectorBlockEntity connector = world.be(pos);
                // Both ends are printed because each connector keeps its own record of the link.
                System.out.println("Connector at " + pos.toShortString() + " links: " + connector.getLinks());
            }
        }
    }
}

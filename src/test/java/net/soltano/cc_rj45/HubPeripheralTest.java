/*
 * Drives a computer through a hub block that is cable-linked to a connector on a full wired modem.
 * It checks that the hub's peripheral acts as a wired modem offering the modem's remote
 * peripherals. The test registers an annotated peripheral, a dynamic one and the hub's own
 * peripheral on the modem, then links connector to hub with a cable. It calls the remote methods
 * from the computer and expects Lua-style results or LuaException messages. Unlinking at the end
 * must detach the peripherals again.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.shared.ComputerBlockEntity;
import dan200.computercraft.shared.ComputerCraft;
import dan200.computercraft.shared.WiredModemFullBlockEntity;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class HubPeripheralTest {
    private static final Direction UP = Direction.UP;

    /** A peripheral with @LuaFunction methods (public so the mod can call them by reflection). */
    public static class Printer implements IPeripheral {
        @Override public String getType() { return "printer"; }
        @Override public Set<String> getAdditionalTypes() { return Set.of("Inventory"); }
        @Override public boolean equals(IPeripheral other) { return other == this; }

        @LuaFunction public final int addTwo(int n) { return n + 2; }

        @LuaFunction("get_name")
        public final String name(IComputerAccess computer, String prefix) { return prefix + computer.getAttachmentName(); }

        /**
         * Captured when the peripheral is built on the test thread, which also runs the server
         * here, so onServerThread reports whether a mainThread call ran on that thread.
         */
        private final Thread serverThread = Thread.currentThread();
        @LuaFunction(mainThread = true) public final boolean onServerThread() { return Thread.currentThread() == serverThread; }

        @LuaFunction public final int orTen(Optional<Integer> n) { return n.orElse(10); }
    }

    public static class Dynamic implements IDynamicPeripheral {
        @Override public String getType() { return "dynamic"; }
        @Override public boolean equals(IPeripheral other) { return other == this; }
        @Override public String[] getMethodNames() { return new String[] {"ping", "echo"}; }

        @Override
        public MethodResult callMethod(IComputerAccess c, ILuaContext ctx, int method, IArguments args) {
            // Echoes the method index and the first argument, so "echo" (index 1 in
            // getMethodNames) called with "hi" returns {1, "hi"}.
            return MethodResult.of(method, args.get(0));
        }
    }

    @Test
    void computerSeesAndCallsRemotePeripheralsThroughTheHub() throws LuaException {
        try (TestWorld world = new TestWorld()) {
            BlockPos pc = world.place(ComputerCraft.COMPUTER_NORMAL_ITEM.get(), new BlockPos(0, 64, 0));
            world.hold(CCRJ45.NET_CABLE_HUB_ITEM.get(), 1);
            world.click(pc, UP);
            BlockPos hub = pc.above();
            BlockPos modemPos = world.place(ComputerCraft.WIRED_MODEM_FULL_ITEM.get(), new BlockPos(4, 64, 0));
            world.hold(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), 1);
            world.click(modemPos, UP);
            BlockPos connector = modemPos.above();

            WiredModemFullBlockEntity modem = world.be(modemPos);
            modem.setPeripheral("printer_0", new Printer());
            modem.setPeripheral("dynamic_0", new Dynamic());
            // the hub's own peripheral on the network, as a modem wrapping it would offer it
            modem.setPeripheral("hub_0", world.level.getCapability(PeripheralCapability.get(), hub, Direction.DOWN));

            ComputerBlockEntity computer = world.be(pc);
            assertTrue(computer.attach(UP));
            // Before the cable link, the hub shares no network with the modem, so it reports no
            // remote names.
            assertEquals(List.of(), computer.call(UP, "getNamesRemote")[0]);

            world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 2);
            world.click(connector);
            world.click(hub);
            assertEquals("Link created", world.lastMessage());
            // Linking must raise a peripheral event on the computer for each of the two remote
            // peripherals.
            assertTrue(computer.getEvents().containsAll(List.of(List.of("peripheral", "printer_0"), List.of("peripheral", "dynamic_0"))));

            IPeripheral seen = world.level.getCapability(PeripheralCapability.get(), hub, Direction.DOWN);
            // The hub presents itself with the modem type plus an extra "peripheral_hub" type, and
            // isWireless is false, as for a wired modem.
            assertEquals("modem", seen.getType());
            assertEquals(Set.of("peripheral_hub"), seen.getAdditionalTypes());
            assertArrayEquals(new Object[] {false}, computer.call(UP, "isWireless"));
            assertEquals(Set.of("printer_0", "dynamic_0"), new HashSet<>((List<?>) computer.call(UP, "getNamesRemote")[0]));
            assertArrayEquals(new Object[] {true}, computer.call(UP, "isPresentRemote", "printer_0"));
            assertArrayEquals(new Object[] {false}, computer.call(UP, "isPresentRemote", "hub_0"));
            assertArrayEquals(new Object[] {"printer"}, computer.call(UP, "getTypeRemote", "printer_0"));
            assertArrayEquals(new Object[] {false}, computer.call(UP, "getTypeRemote", "nope"));
            // Type checks ignore case: "PRINTER" matches the type "printer" and "inventory"
            // matches the additional type "Inventory", while another peripheral's type does not
            // match.
            assertArrayEquals(new Object[] {true}, computer.call(UP, "hasTypeRemote", "printer_0", "PRINTER"));
            assertArrayEquals(new Object[] {true}, computer.call(UP, "hasTypeRemote", "printer_0", "inventory"));
            assertArrayEquals(new Object[] {false}, computer.call(UP, "hasTypeRemote", "printer_0", "dynamic"));
            // Method lists use the exported Lua names, so the method declared as name appears as
            // "get_name". The dynamic peripheral keeps its getMethodNames order, and an unknown
            // peripheral yields an empty list rather than an error.
            assertEquals(Set.of("addTwo", "get_name", "onServerThread", "orTen"), new HashSet<>((List<?>) computer.call(UP, "getMethodsRemote", "printer_0")[0]));
            assertEquals(List.of("ping", "echo"), computer.call(UP, "getMethodsRemote", "dynamic_0")[0]);
            assertEquals(List.of(), computer.call(UP, "getMethodsRemote", "nope")[0]);

            // Lua numbers arrive as doubles: 5.0 is converted for the int parameter and addTwo
            // returns 7.
            assertArrayEquals(new Object[] {7}, computer.call(UP, "callRemote", "printer_0", "addTwo", 5.0));
            assertArrayEquals(new Object[] {"at up"}, computer.call(UP, "callRemote", "printer_0", "getName", "at "));
            assertArrayEquals(new Object[] {true}, computer.call(UP, "callRemote", "printer_0", "onServerThread"));
            assertArrayEquals(new Object[] {5}, computer.call(UP, "callRemote", "printer_0", "orTen", 5.0));
            // A nil argument becomes an empty Optional, so orTen falls back to 10.
            assertArrayEquals(new Object[] {10}, computer.call(UP, "callRemote", "printer_0", "orTen", null));
            assertArrayEquals(new Object[] {1, "hi"}, computer.call(UP, "callRemote", "dynamic_0", "echo", "hi"));
            // getNameLocal returns the computer's attachment side name, "up".
            assertArrayEquals(new Object[] {"up"}, computer.call(UP, "getNameLocal"));

            // Unknown names fail with "No peripheral: " followed by the name, and this includes
            // the hub's own entry. Unknown methods fail with "No such method: " followed by the
            // name, for both annotated and dynamic peripherals.
            assertEquals("No peripheral: x", assertThrows(LuaException.class,
                    () -> computer.call(UP, "callRemote", "x", "addTwo")).getMessage());
            assertEquals("No peripheral: hub_0", assertThrows(LuaException.class,
                    () -> computer.call(UP, "callRemote", "hub_0", "isWireless")).getMessage());
            assertEquals("No such method: y", assertThrows(LuaException.class,
                    () -> computer.call(UP, "callRemote", "printer_0", "y")).getMessage());
            assertEquals("No such method: y", assertThrows(LuaException.class,
                    () -> computer.call(UP, "callRemote", "dynamic_0", "y")).getMessage());
            // arguments that fit no signature find no method
            assertEquals("No such method: addTwo", assertThrows(LuaException.class,
                    () -> computer.call(UP, "callRemote", "printer_0", "addTwo", "five")).getMessage());

            // Sneak-clicking both ends with the cable removes the link. The computer then gets a
            // detach event and the remote name list is empty again.
            world.sneakClick(connector);
            world.sneakClick(hub);
            assertEquals("Link removed", world.lastMessage());
            assertTrue(computer.getEvents().contains(List.of("peripheral_detach", "printer_0")));
            assertEquals(List.of(), computer.call(UP, "getNamesRemote")[0]);
        }
    }
}

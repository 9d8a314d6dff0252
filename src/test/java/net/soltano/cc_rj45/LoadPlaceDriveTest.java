/*
 * Exercises mod loading, block placement, wired-network joining, the portable drive item and its
 * recipes inside a TestWorld. Each test opens its own world and checks results through the
 * registries, the creative tab, block states and shapes, and wired network probes. Other tests
 * cover disk mounts and tooltips, item use with a dye in the off hand, and the recipe manager with
 * its network codec. Small helpers build full modems with a printer, collect the peripheral names
 * a wired element's network offers, read tooltips as strings, write zero-filled files to a mount
 * and pad crafting grids to 3x3.
 */
package net.soltano.cc_rj45;

import static net.minecraft.core.Direction.*;
import static net.minecraft.core.registries.BuiltInRegistries.*;
import static net.minecraft.world.InteractionHand.*;
import static net.minecraft.world.item.DyeColor.*;
import static net.minecraft.world.item.Items.*;
import static net.minecraft.world.level.block.Block.box;
import static net.soltano.cc_rj45.CCRJ45.*;
import static net.soltano.cc_rj45.ModDataComponents.*;
import static org.junit.jupiter.api.Assertions.*;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.filesystem.WritableMount;
import dan200.computercraft.api.media.*;
import dan200.computercraft.api.network.wired.*;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.*;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.soltano.cc_rj45.block.*;
import net.soltano.cc_rj45.item.*;
import net.soltano.cc_rj45.recipe.*;
import org.junit.jupiter.api.Test;

class LoadPlaceDriveTest {
    /**
     * Builds a ResourceLocation in the "ccrj45" namespace, used to look up registry entries and
     * recipes by path.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.parse("ccrj45:" + path); }

    @Test
    void loadRegistersEntriesConfigAndTab() {
        try (var world = new TestWorld()) {
            // Each of the three blocks must have a block item pointing at the same block instance,
            // and a block entity type that accepts the block's default state; the path is the
            // failure message.
            for (String p : List.of("net_cable_connector", "net_cable_hub", "net_cable_connector_huge")) {
                assertSame(BLOCK.get(id(p)), ((BlockItem) ITEM.get(id(p))).getBlock());
                assertTrue(BLOCK_ENTITY_TYPE.get(id(p)).isValid(BLOCK.get(id(p)).defaultBlockState()), p);
            }
            assertNotNull(DATA_COMPONENT_TYPE.get(id("disk_id")));
            assertNotNull(DATA_COMPONENT_TYPE.get(id("disk_color")));
            // The mod's COMMON config slot must hold Config.SPEC itself, found by mod id among the
            // loaded mods.
            assertSame(Config.SPEC, ModLoader.getMods().stream().filter(m -> m.getModId().equals("ccrj45")).findFirst()
                    .orElseThrow().getConfig(ModConfig.Type.COMMON));

            List<Object> expected = new ArrayList<>(List.of(NET_CONNECTOR_CABLE.get(), NET_CABLE_CONNECTOR_ITEM.get(),
                    NET_CABLE_HUB_ITEM.get(), NET_CABLE_CONNECTOR_HUGE_ITEM.get()));
            // Each dye colour adds one drive entry, compared by its DiskColor. Four items plus
            // sixteen colours give the twenty distinct entries checked next, and a repeated colour
            // would shrink the set.
            for (DyeColor c : DyeColor.values()) expected.add(new DiskColor(PortableDriveItem.colorFromDye(c)));
            assertEquals(20, new HashSet<>(expected).size());
            // The tab's mod entries are reduced to items, or to their colour for drives. The
            // assertion therefore fixes both which entries appear and their order: the four items
            // first, then drives in DyeColor order.
            assertEquals(expected, ComputerCraft.TAB.get().getDisplayItems().stream()
                    .filter(s -> ITEM.getKey(s.getItem()).getNamespace().equals("ccrj45"))
                    .map(s -> s.is(PORTABLE_DRIVE.get()) ? s.get(DISK_COLOR) : s.getItem()).toList());
        }
    }

    @Test
    void placedConnectorsFaceTheClickedFace() {
        try (var world = new TestWorld()) {
            int x = 0;
            for (Direction face : Direction.values()) {
                // x advances by four before each placement so every connector gets a fresh spot.
                // The third argument is the clicked face, which must become FACING.
                BlockPos pos = world.place(NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(x += 4, 64, 0), face);
                assertEquals(face, world.level.getBlockState(pos).getValue(NetCableConnectorBlock.FACING));
            }

            // yaw 270 looks east, 0 south
            Object[][] cases = {{270f, UP, EAST, box(4, 0, 1, 12, 10, 15)}, {0f, UP, SOUTH, box(1, 0, 4, 15, 10, 12)},
                    {0f, NORTH, SOUTH, box(1, 4, 6, 15, 12, 16)}};
            // Each case holds a yaw, a clicked face, the expected HORIZONTAL_FACING and the
            // expected shape. Shapes are compared by their bounding boxes.
            for (Object[] c : cases) {
                world.player.setYRot((Float) c[0]);
                BlockPos pos = world.place(NET_CABLE_CONNECTOR_HUGE_ITEM.get(), new BlockPos(x += 4, 64, 16), (Direction) c[1]);
                var state = world.level.getBlockState(pos);
                assertEquals(c[1], state.getValue(NetCableConnectorBlock.FACING));
                // In the third case the clicked face is NORTH rather than UP, yet yaw 0 still
                // gives a horizontal facing of SOUTH.
                assertEquals(c[2], state.getValue(NetCableConnectorHugeBlock.HORIZONTAL_FACING));
                assertEquals(((VoxelShape) c[3]).bounds(), state.getShape(world.level, pos).bounds());
            }
        }
    }

    @Test
    void connectorJoinsTheNeighbourOnItsMountingSideOnly() {
        try (var world = new TestWorld()) {
            BlockPos m1 = new BlockPos(0, 64, 32);
            modem(world, m1, "printer_1");
            world.hold(NET_CABLE_CONNECTOR_ITEM.get(), 1);
            // Clicking the top of the modem with the connector held places it above, resting on
            // the modem, so its network reaches printer_1.
            world.click(m1, UP);
            assertEquals(Set.of("printer_1"), names(world.be(m1.above())));

            // c2 hangs on stone to its south; a modem replaces that stone, another goes east
            BlockPos c2 = world.place(NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(8, 64, 32), NORTH);
            // The south modem takes the place of the block c2 hangs on and joins its network. The
            // east modem stays on its own, so each side sees only its own printer.
            modem(world, c2.relative(SOUTH), "printer_2");
            WiredModemFullBlockEntity east = modem(world, c2.relative(EAST), "printer_3");
            assertEquals(Set.of("printer_2"), names(world.be(c2)));
            assertEquals(Set.of("printer_3"), names(east));

            // a rope connector's element joins no one by itself: c3 finds it through the neighbour update
            BlockPos c3 = world.place(NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(16, 64, 32));
            // setBlockAndUpdate sends the neighbour update that lets c3 pick up the rope
            // connector's element below it.
            world.level.setBlockAndUpdate(c3.below(), dev.simulated_team.simulated.Simulated.ROPE_CONNECTOR.get().defaultBlockState());
            WiredElement rope = world.level.getCapability(WiredElementCapability.get(), c3.below(), UP);
            // The probe's node publishes printer_4 on the rope connector's network; c3 seeing that
            // name shows the two networks joined.
            new TestWorld.Probe(rope.getNode()).node.updatePeripherals(Map.of("printer_4", printer()));
            assertEquals(Set.of("printer_4"), names(world.be(c3)));
        }
    }

    /**
     * Sets a full wired modem at pos, replacing whatever block was there, and gives it one printer
     * peripheral under the given name.
     */
    private static WiredModemFullBlockEntity modem(TestWorld world, BlockPos pos, String peripheral) {
        world.level.setBlockAndUpdate(pos, ComputerCraft.WIRED_MODEM_FULL.get().defaultBlockState());
        WiredModemFullBlockEntity modem = world.be(pos);
        modem.setPeripheral(peripheral, printer());
        return modem;
    }

    /**
     * A bare peripheral of type "printer" that equals only itself, so each call makes a distinct
     * peripheral.
     */
    private static IPeripheral printer() {
        return new IPeripheral() {
            public String getType() { return "printer"; }
            public boolean equals(IPeripheral other) { return other == this; }
        };
    }

    /** The peripheral names on the element's network, as seen by a probe joining it. */
    private static Set<String> names(WiredElement element) {
        Set<String> seen = new HashSet<>();
        // The probe's element adds the names from every network change it receives. Its level and
        // position are null because it only listens.
        WiredNode probe = ComputerCraftAPI.createWiredNodeForElement(new WiredElement() {
            public WiredNode getNode() { return null; }
            public String getSenderID() { return "probe"; }
            public Level getLevel() { return null; }
            public Vec3 getPosition() { return null; }
            public void networkChanged(WiredNetworkChange change) { seen.addAll(change.peripheralsAdded().keySet()); }
        });
        // The set is read right after connectTo, so the result depends on the change arriving
        // during that call. Removing the probe afterwards takes it off the network again.
        probe.connectTo(element.getNode());
        probe.remove();
        return seen;
    }

    @Test
    void driveMountsANumberedSaveDirAndHasALabel() throws IOException {
        try (var world = new TestWorld()) {
            // The capacity is 16 KiB, the same size as the later big write, which cannot fit
            // beside the 100 bytes already written.
            Config.DISK_CAPACITY_BYTES.set(16 * 1024);
            // other is copied before the first mount, so it gets its own disk id when mounted.
            ItemStack drive = new ItemStack(PORTABLE_DRIVE.get()), other = drive.copy();
            IMedia media = drive.getCapability(MediaCapability.get());
            // Before the first mount the drive has no id, so even the advanced tooltip is empty.
            assertEquals(List.of(), tip(drive, TooltipFlag.ADVANCED));

            WritableMount mount = (WritableMount) media.createDataMount(drive, world.level);
            // Mounting assigns the disk id, and the data lives in a directory named by that number
            // under computercraft/portable_drive in the world save.
            int n = drive.get(DISK_ID).id();
            Path dirs = world.server.getWorldPath(LevelResource.ROOT).resolve("computercraft/portable_drive");
            assertTrue(Files.isDirectory(dirs.resolve("" + n)));
            write(mount, "notes.txt", 100);
            // A fresh mount for the same stack opens the same directory, so the file written
            // through the first mount is visible.
            assertTrue(media.createDataMount(drive, world.level).exists("notes.txt"));
            assertThrows(IOException.class, () -> write(mount, "big.bin", 16 * 1024));
            other.getCapability(MediaCapability.get()).createDataMount(other, world.level);
            assertNotEquals(n, other.get(DISK_ID).id());

            assertTrue(media.setLabel(drive, "backup"));
            assertEquals("backup", media.getLabel(null, drive));
            // Clearing the label makes getLabel fall back to the item's name.
            media.setLabel(drive, null);
            assertEquals("Portable Drive", media.getLabel(null, drive));

            assertEquals(List.of(), tip(drive, TooltipFlag.NORMAL));
            // The id line appears only in advanced tooltips.
            assertEquals(List.of("Disk ID: " + n), tip(drive, TooltipFlag.ADVANCED));
        }
    }

    private static List<String> tip(ItemStack stack, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Tooltip text comes from appendHoverText with an empty context and is flattened to plain
        // strings for comparison.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, flag);
        return lines.stream().map(Component::getString).toList();
    }

    private static void write(WritableMount mount, String path, int bytes) throws IOException {
        try (var out = mount.openForWrite(path)) {
            // A freshly allocated ByteBuffer is zero-filled, so this writes exactly the given
            // number of bytes.
            out.write(ByteBuffer.allocate(bytes));
        }
    }

    @Test
    void dyeInTheOtherHandRecoloursTheDrive() {
        try (var world = new TestWorld()) {
            var player = world.player;
            world.hold(PORTABLE_DRIVE.get(), 1);
            ItemStack drive = player.getMainHandItem();
            int red = PortableDriveItem.colorFromDye(RED);
            // Three red dyes go in the off hand; one use must recolour the drive and consume
            // exactly one dye.
            player.setItemInHand(OFF_HAND, new ItemStack(DyeItem.byColor(RED), 3));
            assertEquals(InteractionResult.SUCCESS, world.useInAir(MAIN_HAND));
            assertEquals(red, drive.get(DISK_COLOR).color());
            assertEquals(2, player.getItemInHand(OFF_HAND).getCount());

            player.setItemInHand(OFF_HAND, new ItemStack(PAPER));
            // Paper is not a dye, so the use passes and the colour stays red.
            assertEquals(InteractionResult.PASS, world.useInAir(MAIN_HAND));
            assertEquals(red, drive.get(DISK_COLOR).color());
        }
    }

    @Test
    void recipesFromTheDataFiles() {
        try (var world = new TestWorld()) {
            var recipes = world.server.getRecipeManager();
            var level = world.level;
            var crafting = recipes.byKey(id("portable_drive")).orElseThrow().value();
            var coloring = (PortableDriveColoringRecipe) recipes.byKey(id("portable_drive_coloring")).orElseThrow().value();
            assertEquals(CraftingBookCategory.MISC, coloring.category());
            Item red = DyeItem.byColor(RED), blue = DyeItem.byColor(BLUE);
            // red 0xCC4C4C and blue 0x3366CC average per channel to 0x7F598C
            CraftingInput grid = grid(GOLD_INGOT, PAPER, REDSTONE, TERRACOTTA, AMETHYST_SHARD, red, blue);
            CraftingRecipe made = recipes.getRecipeFor(grid, level).orElseThrow().value();
            assertSame(crafting, made);
            ItemStack drive = made.assemble(grid, null);
            // The expected colour shows that per-channel averaging rounds down: 0xCC plus 0x33 is
            // 255, and half of that is 127, 0x7F.
            assertEquals(new DiskColor(0x7F598C), drive.get(DISK_COLOR));

            drive.set(DISK_ID, new DiskId(7));
            // A drive between two dyes matches the colouring recipe instead of the crafting one.
            // The output is one drive with the averaged colour and the same disk id 7.
            grid = grid(red, drive, blue);
            made = recipes.getRecipeFor(grid, level).orElseThrow().value();
            assertSame(coloring, made);
            ItemStack out = made.assemble(grid, null);
            assertEquals(List.of(1, 0x7F598C, 7), List.of(out.getCount(), out.get(DISK_COLOR).color(), out.get(DISK_ID).id()));

            // Replacing a dye with stone, or leaving out the amethyst shard, leaves no matching
            // recipe.
            assertTrue(recipes.getRecipeFor(grid(GOLD_INGOT, PAPER, REDSTONE, TERRACOTTA, AMETHYST_SHARD, red, STONE), level).isEmpty());
            assertTrue(recipes.getRecipeFor(grid(GOLD_INGOT, PAPER, REDSTONE, TERRACOTTA, red, blue), level).isEmpty());

            // The colouring recipe's stream codec must round-trip the category and read back every
            // byte it wrote.
            var buf = new RegistryFriendlyByteBuf(world.server.registryAccess());
            var codec = ModRecipeSerializers.PORTABLE_DRIVE_COLORING.get().streamCodec();
            codec.encode(buf, coloring);
            assertEquals(CraftingBookCategory.MISC, codec.decode(buf).category());
            assertEquals(0, buf.readableBytes());
        }
    }

    private static CraftingInput grid(Object... items) {
        List<ItemStack> slots = new ArrayList<>();
        // ItemStacks are used as given, so components such as a disk id survive, and bare items
        // become one-item stacks. The remaining slots of the 3x3 grid are filled with empty
        // stacks, so at most nine entries are expected.
        for (Object o : items) slots.add(o instanceof ItemStack s ? s : new ItemStack((Item) o));
        while (slots.size() < 9) slots.add(ItemStack.EMPTY);
        return CraftingInput.of(3, 3, slots);
    }
}

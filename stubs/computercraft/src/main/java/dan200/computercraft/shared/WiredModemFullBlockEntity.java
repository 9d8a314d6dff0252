// Stand-in for CC: Tweaked's WiredModemFullBlockEntity (see README).
package dan200.computercraft.shared;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredElementCapability;
import dan200.computercraft.api.network.wired.WiredNode;
import dan200.computercraft.api.peripheral.IPeripheral;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A full-block wired modem: offers peripherals on the wired network under their names. */
public class WiredModemFullBlockEntity extends BlockEntity implements WiredElement {
    private final WiredNode node = ComputerCraftAPI.createWiredNodeForElement(this);
    private final Map<String, IPeripheral> peripherals = new LinkedHashMap<>();

    public WiredModemFullBlockEntity(BlockPos pos, BlockState state) {
        super(ComputerCraft.WIRED_MODEM_FULL_BE.get(), pos, state);
    }

    /** Offers the peripheral under the name on the network; null withdraws the name. */
    public void setPeripheral(String name, @Nullable IPeripheral peripheral) {
        if (peripheral == null) {
            peripherals.remove(name);
        } else {
            peripherals.put(name, peripheral);
        }
        node.updatePeripherals(peripherals);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level == null || level.isClientSide) return;
        // Join the wired elements next to it, asking each for the side that faces this modem.
        for (Direction side : Direction.values()) {
            WiredElement other = level.getCapability(WiredElementCapability.get(), worldPosition.relative(side), side.getOpposite());
            if (other != null) node.connectTo(other.getNode());
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) node.remove();
        super.setRemoved();
    }

    @Override
    public WiredNode getNode() {
        return node;
    }

    @Override
    public String getSenderID() {
        return "computercraft:wired_modem_full@" + worldPosition.toShortString();
    }

    @Override
    public Vec3 getPosition() {
        return Vec3.atCenterOf(worldPosition);
    }
}

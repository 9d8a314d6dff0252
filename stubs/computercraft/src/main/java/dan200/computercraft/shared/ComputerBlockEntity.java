// Stand-in for CC: Tweaked's ComputerBlockEntity (see README).
package dan200.computercraft.shared;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaTask;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.lua.ObjectArguments;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A computer without Lua: attaches to the peripherals beside it, records its events and calls peripheral methods by name,
 * on its own thread while the server thread waits and runs the main-thread tasks it is handed.
 */
public class ComputerBlockEntity extends BlockEntity {
    private static final ExecutorService COMPUTER_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Computer");
        thread.setDaemon(true);
        return thread;
    });
    private final ILuaContext context = new ILuaContext() {
        @Override
        public MethodResult executeMainThreadTask(LuaTask task) throws LuaException {
            Object[] result = join(start(level.getServer()::execute, task));
            return MethodResult.of(result == null ? new Object[0] : result);
        }
    };
    private final Map<Direction, Access> attached = new EnumMap<>(Direction.class);
    private final List<List<Object>> events = new ArrayList<>();

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(ComputerCraft.COMPUTER_NORMAL_BE.get(), pos, state);
    }

    /** Attaches to the peripheral the block on that side offers towards this computer; false if there is none. */
    public boolean attach(Direction side) {
        detach(side);
        IPeripheral peripheral = level.getCapability(PeripheralCapability.get(), worldPosition.relative(side), side.getOpposite());
        if (peripheral == null) return false;
        Access access = new Access(side.getName(), peripheral);
        attached.put(side, access);
        peripheral.attach(access);
        return true;
    }

    public void detach(Direction side) {
        Access access = attached.remove(side);
        if (access != null) access.peripheral.detach(access);
    }

    /** Every event queued to this computer, in order: its name followed by its arguments. */
    public List<List<Object>> getEvents() {
        return events;
    }

    /** Calls the attached peripheral's method by name, as peripheral.call(side, method, ...) would. */
    public Object[] call(Direction side, String method, Object... args) throws LuaException {
        Access access = attached.get(side);
        if (access == null || !(access.peripheral instanceof IDynamicPeripheral peripheral)) throw new LuaException("No peripheral attached");
        int index = Arrays.asList(peripheral.getMethodNames()).indexOf(method);
        if (index < 0) throw new LuaException("No such method " + method);
        CompletableFuture<Object[]> result = start(COMPUTER_THREAD,
                () -> peripheral.callMethod(access, context, index, new ObjectArguments(args)).getResult());
        level.getServer().managedBlock(result::isDone);
        return join(result);
    }

    /** Runs the task on the given thread; the future holds its values or what it threw. */
    private static CompletableFuture<Object[]> start(Executor thread, LuaTask task) {
        CompletableFuture<Object[]> values = new CompletableFuture<>();
        thread.execute(() -> {
            try {
                values.complete(task.execute());
            } catch (LuaException | RuntimeException e) {
                values.completeExceptionally(e);
            }
        });
        return values;
    }

    private static <T> T join(CompletableFuture<T> future) throws LuaException {
        try {
            return future.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof LuaException lua) throw lua;
            throw e.getCause() instanceof RuntimeException runtime ? runtime : e;
        }
    }

    @Override
    public void setRemoved() {
        for (Direction side : Direction.values()) detach(side);
        super.setRemoved();
    }

    private final class Access implements IComputerAccess {
        private final String name;
        private final IPeripheral peripheral;

        Access(String name, IPeripheral peripheral) {
            this.name = name;
            this.peripheral = peripheral;
        }

        @Override
        public void queueEvent(String event, Object... arguments) {
            List<Object> entry = new ArrayList<>(List.of(event));
            entry.addAll(Arrays.asList(arguments));
            events.add(entry);
        }

        @Override
        public String getAttachmentName() {
            return name;
        }
    }
}

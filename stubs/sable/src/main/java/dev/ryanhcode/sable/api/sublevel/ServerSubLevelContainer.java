// Stand-in for Sable's ServerSubLevelContainer (see README).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;

public class ServerSubLevelContainer extends SubLevelContainer {
    // Plot k has its origin at (PLOT_X + k * PLOT_SIZE, 0, PLOT_Z), far from anything built.
    public static final int PLOT_X = 16_000_000, PLOT_Z = 16_000_000;
    private int plots;

    public BlockPos nextPlot() {
        return new BlockPos(PLOT_X + plots++ * SubLevel.PLOT_SIZE, 0, PLOT_Z);
    }
}

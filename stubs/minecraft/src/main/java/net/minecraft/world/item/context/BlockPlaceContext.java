// Stand-in for Minecraft's BlockPlaceContext (see README).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).isAir();
    }

    /** The clicked block when it can be replaced (air), else the block against the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).isAir(); }
}

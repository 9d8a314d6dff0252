/*
 * Lets a drive item be tinted by using it while holding a dye in the other hand, storing a
 * DiskColor component computed by colorFromDye, and shows its DiskId in advanced tooltips once one
 * has been assigned.
 */
package net.soltano.cc_rj45.item;

import java.util.List;

import net.soltano.cc_rj45.ModDataComponents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PortableDriveItem extends Item {
    public PortableDriveItem(Properties properties) {
        super(properties);
    }

    /**
     * Maps each of the sixteen DyeColor constants to a fixed packed RGB integer; the switch
     * expression covers every constant, so it needs no default.
     */
    public static int colorFromDye(DyeColor dc) {
        return switch (dc) {
            case WHITE -> 15790320;
            case ORANGE -> 15905331;
            case MAGENTA -> 15040472;
            case LIGHT_BLUE -> 10072818;
            case YELLOW -> 14605932;
            case LIME -> 8375321;
            case PINK -> 15905484;
            case GRAY -> 5000268;
            case LIGHT_GRAY -> 10066329;
            case CYAN -> 5020082;
            case PURPLE -> 11691749;
            case BLUE -> 3368652;
            case BROWN -> 8349260;
            case GREEN -> 5744206;
            case RED -> 13388876;
            case BLACK -> 1118481;
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The disk id shows only in advanced tooltips and only after a first mount has assigned
        // one.
        if (flag.isAdvanced()) {
            DiskId diskId = stack.get(ModDataComponents.DISK_ID);
            if (diskId != null) {
                tooltip.add(Component.translatable("gui.computercraft.tooltip.disk_id", diskId.id()).withStyle(ChatFormatting.GRAY));
            }
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack driveStack = player.getItemInHand(hand);
        // The dye is looked for in whichever hand is not holding the drive.
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = player.getItemInHand(otherHand);
        if (otherStack.getItem() instanceof DyeItem dye) {
            // Only the server writes the colour and consumes one dye; both sides return success so
            // the client also treats the interaction as handled.
            if (!level.isClientSide) {
                int color = colorFromDye(dye.getDyeColor());
                driveStack.set(ModDataComponents.DISK_COLOR, new DiskColor(color));
                otherStack.shrink(1);
            }

            return InteractionResultHolder.success(driveStack);
        } else {
            return InteractionResultHolder.pass(driveStack);
        }
    }
}

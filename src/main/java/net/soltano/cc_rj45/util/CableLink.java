package net.soltano.cc_rj45.util;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A destination endpoint for cable addressing.
 *
 * @param dimension dimension the endpoint lives in
 * @param subLevel  sub-level UUID if the endpoint is on a sub-level; {@code null} otherwise
 * @param pos       block position of the endpoint
 */
public record CableLink(ResourceLocation dimension,
                        @Nullable UUID subLevel,
                        BlockPos pos) {

    private static final String TAG_DIM = "dim";
    private static final String TAG_SUB = "sub";
    private static final String TAG_POS = "pos";

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_DIM, dimension.toString());
        // The sub key is left out rather than written as null.
        if (subLevel != null) {
            tag.putUUID(TAG_SUB, subLevel);
        }
        tag.putIntArray(TAG_POS, new int[]{pos.getX(), pos.getY(), pos.getZ()});
        return tag;
    }

    public static CableLink fromNbt(CompoundTag tag) {
        ResourceLocation dim = ResourceLocation.parse(tag.getString(TAG_DIM));
        // An absent sub key reads back as null, so a link with no sub-level survives the round
        // trip.
        UUID sub = tag.hasUUID(TAG_SUB) ? tag.getUUID(TAG_SUB) : null;
        int[] p = tag.getIntArray(TAG_POS);
        // Requires a pos array of at least three ints in x, y, z order, as toNbt writes it.
        return new CableLink(dim, sub, new BlockPos(p[0], p[1], p[2]));
    }

    @Override
    public String toString() {
        return "CableLink[" + dimension + ", " + subLevel + ", " + pos + "]";
    }
}

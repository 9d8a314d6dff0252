/*
 * Wraps one int ID as a disk data component: CODEC saves it as a plain int, and STREAM_CODEC sends
 * it over the network as a var-int.
 */
package net.soltano.cc_rj45.item;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data component for the disk's integer ID.
 */
public record DiskId(int id) {
    public static final Codec<DiskId> CODEC = Codec.INT.xmap(DiskId::new, DiskId::id);
    public static final StreamCodec<ByteBuf, DiskId> STREAM_CODEC =
        ByteBufCodecs.VAR_INT.map(DiskId::new, DiskId::id);
}

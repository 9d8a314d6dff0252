// Stand-in for Minecraft's NbtIo (see README).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.annotation.Nullable;

// Uncompressed NBT: type byte, UTF name, payload, all big-endian.
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    @Nullable
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            byte type = in.readByte();
            if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) readPayload(in, type, 0);
        }
    }

    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = length(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(in, t, depth + 1));
                }
                return tag;
            }
            // Short, float, double and byte-array tags land here and fail, unlike Minecraft, which
            // reads every tag type.
            default: throw new IOException("Unsupported tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative length " + n);
        return n;
    }
}

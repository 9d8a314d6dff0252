// Stand-in for Minecraft's FriendlyByteBuf (see README).
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    // Length-prefixed (VarInt byte count) UTF-8, at most MAX_STRING_LENGTH characters.
    public String readUtf() {
        int len = readVarInt();
        // These checks, like the one in writeUtf, throw plain RuntimeException, unlike Minecraft,
        // which throws Netty's DecoderException and EncoderException.
        if (len < 0 || len > MAX_STRING_LENGTH * 3) throw new RuntimeException("Bad string length " + len);
        if (len > readableBytes()) throw new RuntimeException("Not enough bytes in buffer, expected " + len + ", but got " + readableBytes());
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        skipBytes(len);
        if (s.length() > MAX_STRING_LENGTH) throw new RuntimeException("String too long: " + s.length());
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) {
        if (s.length() > MAX_STRING_LENGTH) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }


}

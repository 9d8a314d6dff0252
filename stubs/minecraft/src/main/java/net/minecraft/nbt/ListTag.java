// Stand-in for Minecraft's ListTag (see README).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    // Every element has the same type; an empty list has none (TAG_END).
    private void checkType(Tag tag, boolean sole) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (!sole && type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
    }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public Tag set(int i, Tag tag) {
        // Lets the only element be replaced by a tag of another type, unlike Minecraft, which
        // rejects any set whose type differs from the list's.
        checkType(tag, list.size() == 1);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        checkType(tag, list.isEmpty());
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public int size() { return list.size(); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public byte getElementType() { return type; }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public String toString() { return list.toString(); }
}

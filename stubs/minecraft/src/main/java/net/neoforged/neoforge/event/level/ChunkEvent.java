// Stand-in for NeoForge's ChunkEvent; the stand-in has no chunk objects (see README).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelAccessor level;

    protected ChunkEvent(LevelAccessor level) { this.level = level; }

    public LevelAccessor getLevel() { return level; }

    public static class Unload extends ChunkEvent {
        public Unload(LevelAccessor level) { super(level); }
    }
}

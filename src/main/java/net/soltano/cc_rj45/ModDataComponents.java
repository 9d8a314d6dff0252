/*
 * Registers two item data components under the "ccrj45" namespace, each saved with its type's
 * CODEC and sent to clients with its STREAM_CODEC; the DeferredRegister creates them only once it
 * has been registered on a mod event bus.
 */
package net.soltano.cc_rj45;

import net.soltano.cc_rj45.item.DiskColor;
import net.soltano.cc_rj45.item.DiskId;
import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("ccrj45");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DiskId>> DISK_ID =
            DATA_COMPONENTS.registerComponentType("disk_id",
                    builder -> builder.persistent(DiskId.CODEC)
                                     .networkSynchronized(DiskId.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DiskColor>> DISK_COLOR =
            DATA_COMPONENTS.registerComponentType("disk_color",
                    builder -> builder.persistent(DiskColor.CODEC)
                                     .networkSynchronized(DiskColor.STREAM_CODEC));
}

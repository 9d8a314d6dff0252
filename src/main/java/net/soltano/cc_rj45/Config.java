/*
 * Defines a NeoForge config spec with three integer settings and exposes their current values
 * through static getters; static fields initialise top to bottom, so every define call reaches
 * BUILDER before SPEC is built.
 */
package net.soltano.cc_rj45;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- Cable link settings ---
    public static final ModConfigSpec.IntValue CONNECTOR_MAX_CABLE_LENGTH = BUILDER
            .comment("Maximum cable link distance for Net Cable Connector blocks.")
            .defineInRange("connectorMaxCableLength", 15, 1, 256);

    /**
     * Huge connectors get their own setting, with a range up to 512 against 256 for the regular
     * connector.
     */
    public static final ModConfigSpec.IntValue CONNECTOR_HUGE_MAX_CABLE_LENGTH = BUILDER
            .comment("Maximum cable link distance for Net Cable Connector Huge blocks.")
            .defineInRange("connectorHugeMaxCableLength", 38, 1, 512);

    // --- Disk settings ---
    public static final ModConfigSpec.IntValue DISK_CAPACITY_BYTES = BUILDER
            .comment(
                    "Portable drive capacity in bytes. Default 1_048_576 (1 MB).")
            .defineInRange("diskCapacityBytes", 1024 * 1024, 16 * 1024, 256 * 1024 * 1024);

    /**
     * Must stay after all define calls, since build only includes settings defined before it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}

    public static int connectorMaxCableLength()       { return CONNECTOR_MAX_CABLE_LENGTH.get(); }
    public static int connectorHugeMaxCableLength()    { return CONNECTOR_HUGE_MAX_CABLE_LENGTH.get(); }
    /**
     * Widens the stored int to long; the range caps it at 256 * 1024 * 1024 = 268,435,456 bytes,
     * so the int itself never overflows.
     */
    public static long diskCapacityBytes()             { return DISK_CAPACITY_BYTES.get(); }
}

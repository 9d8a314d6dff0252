// Stand-in for Minecraft's LightLayer (see README).
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }

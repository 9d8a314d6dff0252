/*
 * Reaches Simulated's rope classes purely through reflection. isAvailable loads three classes and
 * resolves three methods once, caching the result in available. Each rope wrapper checks that flag
 * first, so no reflective call runs when Simulated is missing. Reflective failures are logged and
 * turned into null, false, or no action. Block entity type lookups go through the registry by name
 * and do not depend on this initialization.
 */
package net.soltano.cc_rj45.aero;

import java.lang.reflect.Method;
import java.util.Optional;

import net.soltano.cc_rj45.CCRJ45;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Reflection-based helper for Simulated mod integration.
 * All Simulated classes are accessed via reflection to avoid hard dependency.
 */
public class SimulatedReflect
{
	private static final String ROPE_HOLDER_BE = "dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity";
	private static final String ROPE_HOLDER_BEHAVIOR = "dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior";
	private static final String ROPE_ITEM_CLASS = "dev.simulated_team.simulated.content.items.rope.RopeItem";

	private static Class<?> ropeHolderBeClass;
	private static Class<?> ropeHolderBehaviorClass;

	private static Method createRopeMethod;
	private static Method destroyRopeMethod;
	private static Method getRopeHolderMethod;

	private static Boolean available = null;

	/**
	 * Check if Simulated mod is available and initialize reflection.
	 */
	public static boolean isAvailable()
	{
		if (available != null) return available;

		try
		{
			// Prefers the thread's context loader and falls back to this class's loader when the
			// thread has none.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) cl = SimulatedReflect.class.getClassLoader();

			// Passing true runs the classes' static initializers during loading.
			ropeHolderBeClass = Class.forName(ROPE_HOLDER_BE, true, cl);
			ropeHolderBehaviorClass = Class.forName(ROPE_HOLDER_BEHAVIOR, true, cl);
			Class<?> ropeItemClass = Class.forName(ROPE_ITEM_CLASS, true, cl);

			// createRope takes another behavior instance and is invoked on behaviorA with
			// behaviorB as its argument.
			createRopeMethod = ropeHolderBehaviorClass.getMethod(
				"createRope",
				ropeHolderBehaviorClass
			);
			destroyRopeMethod = ropeHolderBehaviorClass.getMethod(
				"destroyRope",
				ServerPlayer.class,
				Vec3.class
			);
			// Invoked later with a null receiver, which Java reflection allows only for static
			// methods.
			getRopeHolderMethod = ropeItemClass.getMethod(
				"getRopeHolder",
				Level.class,
				BlockPos.class
			);

			available = true;
			CCRJ45.LOGGER.info("Simulated mod detected, rope bridge integration enabled");
		}
		catch (Exception e)
		{
			// A missing class or method lands here, which leaves available false so every wrapper
			// stays inert.
			available = false;
			CCRJ45.LOGGER.debug("Simulated mod not available: {}", e.getMessage());
		}

		return available;
	}

	/**
	 * Get RopeConnectorBE Type
	 */
	public static Optional<BlockEntityType<?>> getRopeConnectorType()
	{
		return getBeType("simulated:rope_connector");
	}

	/**
	 * Get RopeWinchBE Type
	 */
	public static Optional<BlockEntityType<?>> getRopeWinchType()
	{
		return getBeType("simulated:rope_winch");
	}

	/**
	 * Helper method to get BlockEntityType from ResourceLocation
	 */
	private static Optional<BlockEntityType<?>> getBeType(String registryName)
	{
		try
		{
			ResourceLocation id = ResourceLocation.parse(registryName);
			// A null result yields an empty Optional; parse or lookup exceptions are logged and
			// also yield empty.
			BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id);
			if(type != null)
			{
				return Optional.of(type);
			}
		}
		catch (Exception e)
		{
			CCRJ45.LOGGER.error("Failed to get BE type {}", registryName, e);
		}
		return Optional.empty();
	}

	/**
	 * Check if the given block entity is a rope strand holder.
	 */
	public static boolean isRopeAnchor(BlockEntity be)
	{
		if (!isAvailable() || be == null) return false;
		// isAssignableFrom also accepts subclasses of the holder class.
		return ropeHolderBeClass.isAssignableFrom(be.getClass());
	}

	/**
	 * Get the rope holder at the given position.
	 */
	public static Object getRopeHolder(Level level, BlockPos pos)
	{
		if (!isAvailable()) return null;
		try
		{
			// The result is returned as an untyped holder object, or null when the call fails.
			return getRopeHolderMethod.invoke(null, level, pos);
		}
		catch (Exception e)
		{
			CCRJ45.LOGGER.error("Failed to get rope holder", e);
			return null;
		}
	}

	/**
	 * Create a rope bridge between two rope holder behaviors.
	 */
	public static boolean createRope(Object behaviorA, Object behaviorB)
	{
		if (!isAvailable()) return false;
		try
		{
			// A result that cannot be cast to Boolean raises ClassCastException, which is caught
			// and reported as false.
			return (Boolean) createRopeMethod.invoke(behaviorA, behaviorB);
		}
		catch (Exception e)
		{
			CCRJ45.LOGGER.error("Failed to create rope bridge", e);
			return false;
		}
	}

	/**
	 * Destroy a rope bridge.
	 */
	public static void destroyRope(Object behavior, ServerPlayer player, Vec3 dropPos)
	{
		if (!isAvailable()) return;
		try
		{
			// Any exception from the call is logged and swallowed, so the caller gets no sign of
			// failure.
			destroyRopeMethod.invoke(behavior, player, dropPos);
		}
		catch (Exception e)
		{
			CCRJ45.LOGGER.error("Failed to destroy rope bridge", e);
		}
	}

}

// Stand-in for NeoForge's PacketDistributor: encodes a payload into a ByteBuf and hands the decoded copy
package net.neoforged.neoforge.network;
// to the client handler, once per player in the dimension (see README).

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            send(level, player, payload);
            for (CustomPacketPayload other : payloads) send(level, player, other);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(ServerLevel level, ServerPlayer player, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level.registryAccess());
        try {
            // Nothing crosses a connection: the payload is encoded, decoded in place and handed
            // straight to the handler.
            registration.codec().encode(buf, payload);
            T received = registration.codec().decode(buf);
            registration.handler().handle(received, new IPayloadContext() {
                // Runs the task at once on this thread; NeoForge queues it for the main thread.
                @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
                @Override public Player player() { return player; }
            });
        } finally {
            buf.release();
        }
    }
}

// Stand-in for Fabric API's ServerPlayNetworking (stubs/: Fabric API is served by no registry): payloads from a
// server player's client go to the receiver registered for their type; send() encodes a payload for the client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import standin.Network;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": no serverbound payload type has that id");
        }
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) { Network.sendToClient(player, payload); }

    public static PlayPayloadHandler<?> receiver(Identifier id) { return receivers.get(id); }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}

// Stand-in for Fabric API's ClientPlayNetworking (stubs/: Fabric API is served by no registry): payloads from the
// server go to the receiver registered for their type; send() encodes a payload for the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import standin.Network;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": no clientbound payload type has that id");
        }
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) { Network.sendToServer(payload); }

    public static PlayPayloadHandler<?> receiver(Identifier id) { return receivers.get(id); }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}

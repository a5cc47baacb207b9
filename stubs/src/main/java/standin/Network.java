// Stand-in host: the connection between the client and the integrated server. A payload is encoded with the codec
// registered for its type and direction, queued as bytes, and decoded on the other side for the receiver registered
// for that type.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private record Sent(ServerPlayer player, Identifier id, byte[] bytes) {}

    private static final Deque<Sent> toServer = new ArrayDeque<>();
    private static final Deque<Sent> toClient = new ArrayDeque<>();

    private Network() {}

    static void clear() {
        toServer.clear();
        toClient.clear();
    }

    private static String describe(CustomPacketPayload payload) {
        String s = payload.toString();
        String fields = s.substring(s.indexOf('['));
        return payload.type().id() + (fields.equals("[]") ? "" : " " + fields);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // The sender is the client's player object, which here is a ServerPlayer, so the cast
        // holds only after a join; the game sends from its LocalPlayer over a connection instead.
        ServerPlayer player = (ServerPlayer) Minecraft.getInstance().player;
        byte[] bytes = PayloadTypeRegistry.serverboundPlay().encode(payload, new RegistryFriendlyByteBuf());
        toServer.add(new Sent(player, payload.type().id(), bytes));
        Log.event("-> " + describe(payload));
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistry.clientboundPlay().encode(payload, new RegistryFriendlyByteBuf());
        Log.event("<- " + player + ": " + describe(payload));
        // Only one client exists here: a payload for any other player is logged but never queued,
        // while the game's server would deliver it to that player's connection.
        if (Minecraft.getInstance().player == player) toClient.add(new Sent(player, payload.type().id(), bytes));
    }

    private static CustomPacketPayload decode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, Sent sent) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(sent.bytes());
        CustomPacketPayload payload = registry.decode(sent.id(), buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + sent.id() + " was larger than its codec read");
        return payload;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToServer(MinecraftServer server) {
        for (Sent sent; (sent = toServer.poll()) != null; ) {
            if (server.getPlayerList().getPlayer(sent.player().getUUID()) != sent.player()) continue;
            CustomPacketPayload payload = decode(PayloadTypeRegistry.serverboundPlay(), sent);
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.receiver(sent.id());
            ServerPlayer player = sent.player();
            if (handler == null) Log.event("server has no receiver for " + sent.id());
            else handler.receive(payload, () -> player);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToClient(Minecraft client) {
        for (Sent sent; (sent = toClient.poll()) != null; ) {
            // A packet queued for a player who has since left, or was replaced by a restart or a
            // new join, is dropped without being decoded.
            if (client.player != sent.player()) continue;
            CustomPacketPayload payload = decode(PayloadTypeRegistry.clientboundPlay(), sent);
            ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiver(sent.id());
            if (handler == null) Log.event("client has no receiver for " + sent.id());
            else handler.receive(payload, () -> client);
        }
    }
}

// Stand-in for Minecraft's ServerGamePacketListenerImpl (stubs/: Minecraft is served by no registry): a player's
// connection; vanilla packets sent on it are recorded for the console.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;

import standin.Log;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet packet) {
        if (packet instanceof ClientboundSetExperiencePacket xp) {
            Log.latest("<- " + player.getGameProfile().name() + ": xp bar", String.format("%.3f", xp.experienceProgress()));
        } else {
            Log.event("<- " + player.getGameProfile().name() + ": " + packet);
        }
    }
}

// Stand-in for Minecraft's ServerPlayer (stubs/: Minecraft is served by no registry): a player on the server, with
// its connection; chat sent to it is recorded for the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import standin.Log;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public void sendSystemMessage(Component message) { Log.event("chat to " + this + ": " + message.getString()); }
}

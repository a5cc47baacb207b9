// Stand-in for Minecraft's MinecraftServer (stubs/: Minecraft is served by no registry): the integrated server of one
// flat level, whose world folder is given when the game starts.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import standin.Network;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir.toAbsolutePath().normalize(); }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    public PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public ServerLevel overworld() { return overworld; }

    /** One tick: the packets that arrived, every entity, then the end-of-tick event. */
    public void tickServer() {
        tickCount++;
        Network.deliverToServer(this);
        overworld.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}

// Stand-in for Minecraft's ServerLevel (stubs/: Minecraft is served by no registry): the server's world; particles
// sent to players are recorded, not drawn.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import standin.Log;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override public MinecraftServer getServer() { return server; }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Log.particle(particle.getType().toString(), count);
        return count;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : getAllEntities()) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }
}

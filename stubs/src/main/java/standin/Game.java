// Stand-in host: plays Fabric Loader's and the game's part. It loads the mod as Fabric does (fabric.mod.json's
// "main" entrypoints, then its "client" ones, after the agent has woven the mixins), starts an integrated server on
// a world folder, lets players join, runs game ticks (client tick, then server tick) and draws frames into a
// recording GuiGraphicsExtractor.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Game {
    private static final List<String> loadedMods = new ArrayList<>();
    private static final List<Object> mainEntrypoints = new ArrayList<>();

    public final MinecraftServer server;
    public final Minecraft client = Minecraft.getInstance();
    public final Camera camera = new Camera();
    public int mouseX;
    public int mouseY;

    private Game(MinecraftServer server) { this.server = server; }

    /** Loads the mod (once in a process) and starts a server on the world folder, with no one on it. */
    public static Game start(Path worldDir) {
        if (loadedMods.isEmpty()) loadMods();
        Network.clear();
        Minecraft client = Minecraft.getInstance();
        client.player = null;
        client.screen = null;
        KeyMapping.releaseAll();
        client.runTasks();
        Log.drain();
        return new Game(new MinecraftServer(worldDir));
    }

    public static List<String> loadedMods() { return loadedMods; }

    public static List<Object> mainEntrypoints() { return mainEntrypoints; }

    private static void loadMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new Gson().fromJson(r, JsonObject.class));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject mod : mods) {
            loadedMods.add(mod.get("id").getAsString());
            Language.load(mod.get("id").getAsString());
        }
        for (String side : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(side)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(side)) {
                    Object entrypoint = instantiate(e.getAsString());
                    if (side.equals("main")) {
                        mainEntrypoints.add(entrypoint);
                        ((ModInitializer) entrypoint).onInitialize();
                    } else {
                        ((ClientModInitializer) entrypoint).onInitializeClient();
                    }
                }
            }
        }
        // Loads every class a mixin targets, so that a mixin that cannot apply stops the start here.
        MixinEnvironment.getCurrentEnvironment().audit();
        Agent.rethrowFailure();
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** A player joins at the world's spawn (on the grass at 0.5 64 0.5) and becomes the client's player. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(id, name));
        player.setPos(0.5, 64.0, 0.5);
        new ServerGamePacketListenerImpl(player);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        client.player = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    /** The player disconnects: off the server's player list and out of the world; the client has no player. */
    public void leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        player.discard();
        client.player = null;
    }

    /** One game tick: the client's (packets, tasks, the player's jump, the end-of-tick event), then the server's. */
    public void tick() {
        Network.deliverToClient(client);
        client.runTasks();
        if (client.player != null && client.options.keyJump.isDown() && client.player.onGround() && client.player.getVehicle() == null) {
            Vec3 v = client.player.getDeltaMovement();
            client.player.setDeltaMovement(v.x, 0.42, v.z);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        server.tickServer();
    }

    /** One frame: the HUD elements in order (while a player is in the world), then the open screen. */
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (client.player != null) {
            camera.setup(client.player, client.options.getCameraType());
            DeltaTracker delta = new DeltaTracker() {};
            for (Map.Entry<Identifier, HudElement> e : HudElementRegistry.elements()) e.getValue().render(graphics, delta);
        }
        if (client.screen != null) client.screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }
}

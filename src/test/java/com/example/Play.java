package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Console;

/** Plays the stand-in game through its console, typing commands as a player does. */
final class Play {
    private static int players;
    final Path world;
    final Console console;

    Play(Path world) {
        this.world = world;
        this.console = new Console(world);
    }

    /** A server on a new world folder, with no one on it. */
    static Play newWorld() {
        try {
            return new Play(Files.createTempDirectory("emove-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new world, and a new player in it who picks the nation's card on the picker screen. */
    static Play as(String nation) {
        Play play = newWorld();
        play.run("join " + uniqueName() + "; tick");
        play.choose(nation);
        return play;
    }

    /** Player names are unique in a test run, as the mod keeps its state per player for the whole process. */
    static String uniqueName() { return "Player" + (++players); }

    /** Clicks the nation's card (air, fire, water, earth from the top) and lets the choice reach the server and back. */
    String choose(String nation) {
        int card = List.of("air", "fire", "water", "earth").indexOf(nation);
        return run("click 240 " + (80 + 50 * card) + "; tick 2");
    }

    String run(String commands) { return console.run(commands); }

    ServerPlayer player() { return (ServerPlayer) Minecraft.getInstance().player; }

    double stamina() { return EasyMove.stamina.getOrDefault(player().getUUID(), 500.0); }

    /** The entities of that class within 64 blocks of the player. */
    <T extends Entity> List<T> all(Class<T> type) {
        return player().level().getEntitiesOfClass(type, new AABB(player().blockPosition()).inflate(64));
    }

    /** The one entity of that class near the player. */
    <T extends Entity> T only(Class<T> type) {
        List<T> found = all(type);
        if (found.size() != 1) throw new AssertionError("expected one " + type.getSimpleName() + ", found " + found);
        return found.get(0);
    }

    /** Whether the block at that position is of that kind. */
    boolean is(int x, int y, int z, Block block) {
        return player().level().getBlockState(new BlockPos(x, y, z)).is(block);
    }

    static void assertVec(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.x, 1e-6, v.toString());
        assertEquals(y, v.y, 1e-6, v.toString());
        assertEquals(z, v.z, 1e-6, v.toString());
    }
}

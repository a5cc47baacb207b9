/*
 * Keeps each player's chosen nation in a static map from UUID to name, backed by a text file in
 * the world folder. Every public call first runs ensureLoaded, which reloads the map only when the
 * world path differs from the one last loaded; setNation and removeNation then rewrite the whole
 * file. The public methods are synchronized on the class, so the map and loadedFromFile change
 * under one lock.
 */
package com.example;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class NationState {

    private static final HashMap<UUID, String> nations = new HashMap<>();
    /**
     * Null until the first load, and no path equals null, so the first call always reads the file.
     */
    private static Path loadedFromFile = null;

    private static Path fileFor(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("easymove_nations.txt");
    }

    private static void ensureLoaded(MinecraftServer server) {
        Path file = fileFor(server);
        if (!file.equals(loadedFromFile)) {
            nations.clear();
            loadedFromFile = file;
            if (Files.exists(file)) {
                try (BufferedReader reader = Files.newBufferedReader(file)) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.isEmpty()) continue;
                        // Splits at the first colon, so "<uuid>:water" yields the nation "water"
                        // and any later colons stay in the name; lines without a colon are
                        // skipped.
                        int idx = line.indexOf(':');
                        if (idx < 0) continue;
                        try {
                            // A malformed UUID throws IllegalArgumentException and drops only that
                            // line; a UUID that appears twice keeps its last value.
                            UUID id = UUID.fromString(line.substring(0, idx));
                            String nation = line.substring(idx + 1);
                            nations.put(id, nation);
                        } catch (IllegalArgumentException ignored) {}
                    }
                } catch (IOException e) {
                    // A read error keeps the lines parsed so far, and since loadedFromFile is
                    // already set, the file is not read again for this world.
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized String getNation(MinecraftServer server, UUID id) {
        ensureLoaded(server);
        return nations.get(id);
    }

    public static synchronized void setNation(MinecraftServer server, UUID id, String nation) {
        ensureLoaded(server);
        nations.put(id, nation);
        save(server);
    }

    public static synchronized void removeNation(MinecraftServer server, UUID id) {
        ensureLoaded(server);
        nations.remove(id);
        save(server);
    }

    private static void save(MinecraftServer server) {
        Path file = fileFor(server);
        try {
            Files.createDirectories(file.getParent());
            // newBufferedWriter truncates the file, so each save writes out every entry, one
            // uuid:nation line each, in HashMap order.
            try (BufferedWriter writer = Files.newBufferedWriter(file)) {
                for (Map.Entry<UUID, String> entry : nations.entrySet()) {
                    writer.write(entry.getKey().toString());
                    writer.write(":");
                    writer.write(entry.getValue());
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for Minecraft's Language (stubs/: Minecraft is served by no registry): en_us translations read from
// assets/<namespace>/lang/en_us.json on the class path, for the namespaces that are loaded.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> translations = new HashMap<>();

    private static final Language INSTANCE = new Language();

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }

    /** Reads every en_us.json of the namespace found on the class path. */
    public static void load(String namespace) {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = new Gson().fromJson(r, JsonObject.class);
                    json.entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

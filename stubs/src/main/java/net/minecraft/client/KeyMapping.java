// Stand-in for Minecraft's KeyMapping (stubs/: Minecraft is served by no registry): a named action bound to a key,
// held down or not as the game's input sets it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = InputConstants.getKey(type, keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** Sets every mapping bound to the key down or up. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.down = down;
        }
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.down = false;
    }

    public boolean isDown() { return down; }
    public String getName() { return name; }
    public Category getCategory() { return category; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));

        public static Category register(Identifier id) { return new Category(id); }

        public Component label() { return Component.translatable("key.category." + id.namespace() + "." + id.path()); }
    }
}

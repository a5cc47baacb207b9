// Stand-in for Minecraft's InputConstants (stubs/: Minecraft is served by no registry): GLFW key codes and the
// translation keys that name them.
package com.mojang.blaze3d.platform;

import java.util.List;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_G = 71;
    public static final int KEY_V = 86;
    public static final int KEY_X = 88;
    public static final int KEY_Z = 90;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_F1 = 290;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;

    public enum Type { KEYSYM, MOUSE }

    public record Key(Type type, int value, String name) {
        public Component getDisplayName() { return Component.translatable(name); }
    }

    private static final List<Key> KNOWN = List.of(
            new Key(Type.KEYSYM, KEY_SPACE, "key.keyboard.space"), new Key(Type.KEYSYM, KEY_G, "key.keyboard.g"),
            new Key(Type.KEYSYM, KEY_V, "key.keyboard.v"), new Key(Type.KEYSYM, KEY_X, "key.keyboard.x"),
            new Key(Type.KEYSYM, KEY_Z, "key.keyboard.z"), new Key(Type.KEYSYM, KEY_ESCAPE, "key.keyboard.escape"),
            new Key(Type.KEYSYM, KEY_F1, "key.keyboard.f1"), new Key(Type.KEYSYM, KEY_LALT, "key.keyboard.left.alt"),
            new Key(Type.KEYSYM, KEY_RALT, "key.keyboard.right.alt"), new Key(Type.MOUSE, 0, "key.mouse.left"),
            new Key(Type.MOUSE, 1, "key.mouse.right"), new Key(Type.MOUSE, 2, "key.mouse.middle"));

    public static Key getKey(Type type, int code) {
        for (Key k : KNOWN) {
            if (k.type() == type && k.value() == code) return k;
        }
        return new Key(type, code, (type == Type.MOUSE ? "key.mouse." : "key.keyboard.") + code);
    }

    /** The key with this name ("key.keyboard.g", or just "g", "left.alt", "mouse.middle"), or null. */
    public static Key getKey(String name) {
        // Minecraft's own lookup takes only full names and throws on an unknown one; this stub
        // also matches short names like "g" and returns null.
        for (Key k : KNOWN) {
            if (k.name().equals(name) || k.name().equals("key.keyboard." + name) || k.name().equals("key." + name)) return k;
        }
        return null;
    }
}

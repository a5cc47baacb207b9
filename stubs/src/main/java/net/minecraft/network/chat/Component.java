// Stand-in for Minecraft's Component (stubs/: Minecraft is served by no registry): chat and GUI text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) { this.text = text; this.translatable = translatable; }

    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }

    /** A translatable text shows its translation, or its key where no language file has one. */
    public String getString() { return translatable ? Language.getInstance().getOrDefault(text) : text; }

    @Override public String toString() { return getString(); }
}

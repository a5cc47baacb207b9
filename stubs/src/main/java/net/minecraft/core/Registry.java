// Stand-in for Minecraft's registries (stubs/: Minecraft is served by no registry): ids to values, in order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Ids to values in registration order; registering an id a second time throws
 * IllegalStateException rather than replacing the value.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public Registry(String name) { this.key = new ResourceKey<>(Identifier.withDefaultNamespace("root"), Identifier.withDefaultNamespace(name)); }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T getValue(Identifier id) { return entries.get(id); }
    public Map<Identifier, T> entries() { return entries; }
}

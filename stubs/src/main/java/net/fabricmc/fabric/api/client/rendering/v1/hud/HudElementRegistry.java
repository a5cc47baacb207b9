// Stand-in for Fabric API's HudElementRegistry (stubs/: Fabric API is served by no registry): the HUD's elements in
// drawing order. The vanilla hotbar draws nothing in the stand-in.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Map.Entry<Identifier, HudElement>> elements = new ArrayList<>(List.of(
            Map.entry(VanillaHudElements.HOTBAR, (graphics, tickCounter) -> {})));

    public static void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getKey().equals(afterThis)) {
                elements.add(i + 1, Map.entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + afterThis);
    }

    public static List<Map.Entry<Identifier, HudElement>> elements() { return elements; }
}

/*
 * Draws a vertical strip of ability rows on the left of the screen for the client's current
 * nation. Each row shows the bound key, the ability name, a short flash after use and a grey sweep
 * while on cooldown. render exits early if there is no player, the GUI is hidden or no nation is
 * known, then builds the rows and draws them under a 0.55 scale. Cooldowns live in a static map
 * filled by startCooldown and pruned lazily as rows are drawn. Flash times come from
 * MovementHandler.lastUsed, and both lookups rely on the same trackingId string per row.
 */
package com.example.client;

import com.example.EasyMoveClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class AbilityHudOverlay {

    /**
     * key is a Supplier, so the key name is re-read each frame and reflects rebinding without
     * rebuilding anything.
     */
    private record Binding(String label, Supplier<String> key, int color, String trackingId) {}

    /**
     * The nation colours are ARGB with full alpha. Only their RGB part is reused for the accent
     * bar.
     */
    private static final int AIR_COLOR    = 0xFFB9F2FF;
    private static final int FIRE_COLOR   = 0xFFFF7A3C;
    private static final int WATER_COLOR  = 0xFF4FC3F7;
    private static final int EARTH_COLOR  = 0xFF8D6E63;

    // trackingId → [startMs, totalMs]
    private static final Map<String, long[]> activeCooldowns = new HashMap<>();

    /**
     * Putting a new entry replaces any cooldown already running for that id, so the sweep restarts
     * from the full width.
     */
    public static void startCooldown(String abilityKey, long cooldownMs) {
        activeCooldowns.put(abilityKey, new long[]{ System.currentTimeMillis(), cooldownMs });
    }

    /**
     * Returns the remaining share of the cooldown, going from 1 down to 0. For example, 500 ms
     * into a 2000 ms cooldown it returns 1 - 500/2000 = 0.75. An expired entry is removed here,
     * and a zero-length cooldown is removed before the division is reached.
     */
    private static float cooldownFraction(String abilityKey) {
        long[] data = activeCooldowns.get(abilityKey);
        if (data == null) return 0f;
        long elapsed = System.currentTimeMillis() - data[0];
        if (elapsed >= data[1]) { activeCooldowns.remove(abilityKey); return 0f; }
        return 1f - (float)elapsed / data[1];
    }

    /**
     * Runs every frame. Nothing is cached between frames except the cooldown map.
     */
    public static void render(GuiGraphicsExtractor graphics, Minecraft mc) {
        if (mc.player == null || mc.options.hideGui) return;

        String nation = MovementHandler.clientNation;
        if (nation == null) return;

        List<Binding> bindings = buildBindings(nation);
        // An unrecognized nation yields no rows, so nothing is drawn.
        if (bindings.isEmpty()) return;

        // The push must be matched by the pop below so the 0.55 scale does not leak into other HUD
        // drawing. Coordinates inside renderStrip are in this scaled space.
        graphics.pose().pushMatrix();
        graphics.pose().scale(0.55f, 0.55f);
        renderStrip(graphics, mc, bindings, nationColor(nation));
        graphics.pose().popMatrix();
    }

    /**
     * Middle click gets a fixed short name. Other names drop a leading key.keyboard. (13
     * characters) or key.mouse. (10 characters), so key.keyboard.g becomes G.
     */
    private static String cleanKeyName(KeyMapping mapping) {
        if (mapping == EasyMoveClient.abilityMiddleClick) return "MMB";
        String s = mapping.getTranslatedKeyMessage().getString();
        if (s.startsWith("key.keyboard.")) return s.substring(13).toUpperCase();
        if (s.startsWith("key.mouse."))    return s.substring(10).toUpperCase();
        return s.toUpperCase();
    }

    /**
     * Any other nation string falls back to opaque white.
     */
    private static int nationColor(String nation) {
        return switch (nation) {
            case "air"   -> AIR_COLOR;
            case "fire"  -> FIRE_COLOR;
            case "water" -> WATER_COLOR;
            case "earth" -> EARTH_COLOR;
            default      -> 0xFFFFFFFF;
        };
    }

    /**
     * Rows appear in the order they are added. Each trackingId must match the ids used with
     * lastUsed and startCooldown, and meditate is shared by air and earth. The double-jump rows
     * show the fixed text SPACE x2 instead of a key mapping.
     */
    private static List<Binding> buildBindings(String nation) {
        List<Binding> list = new ArrayList<>();
        switch (nation) {
            case "air" -> {
                list.add(new Binding("Leap",      () -> cleanKeyName(EasyMoveClient.abilityLeftAlt),     AIR_COLOR, "leap"));
                list.add(new Binding("Flight",    () -> "SPACE x2",                                      AIR_COLOR, "slow_fall"));
                list.add(new Binding("Tornado",   () -> cleanKeyName(EasyMoveClient.abilityMiddleClick), AIR_COLOR, "tornado"));
                list.add(new Binding("Push",      () -> cleanKeyName(EasyMoveClient.abilityG),           AIR_COLOR, "push"));
                list.add(new Binding("Dodge",     () -> cleanKeyName(EasyMoveClient.abilityDodge),       AIR_COLOR, "air_dodge"));
                list.add(new Binding("Meditate",  () -> cleanKeyName(EasyMoveClient.abilityRightAlt),    AIR_COLOR, "meditate"));
            }
            case "fire" -> {
                list.add(new Binding("Fireball",        () -> cleanKeyName(EasyMoveClient.abilityLeftAlt),  FIRE_COLOR, "fireball"));
                list.add(new Binding("Rocket Jump",     () -> "SPACE x2",                                    FIRE_COLOR, "rocket"));
                list.add(new Binding("Storm Circle",    () -> cleanKeyName(EasyMoveClient.abilityRightAlt),  FIRE_COLOR, "storm_circle"));
                list.add(new Binding("Lightning Strike",() -> cleanKeyName(EasyMoveClient.abilityG),         FIRE_COLOR, "lightning_strike"));
                list.add(new Binding("Light Beam",      () -> cleanKeyName(EasyMoveClient.abilityZ),         FIRE_COLOR, "combustion"));
            }
            case "water" -> {
                list.add(new Binding("Leap",         () -> cleanKeyName(EasyMoveClient.abilityLeftAlt),      WATER_COLOR, "water_leap"));
                // This row is labelled Hunter's Stream but tracks water_spike, so its flash and
                // cooldown follow that id.
                list.add(new Binding("Hunter's Stream", () -> cleanKeyName(EasyMoveClient.abilityV),          WATER_COLOR, "water_spike"));
                list.add(new Binding("Stun",         () -> cleanKeyName(EasyMoveClient.abilityRightAlt),     WATER_COLOR, "water_stun"));
                list.add(new Binding("Ice Wall",     () -> cleanKeyName(EasyMoveClient.abilityMiddleClick),  WATER_COLOR, "ice_wall"));
                list.add(new Binding("Heal",         () -> cleanKeyName(EasyMoveClient.abilityG),            WATER_COLOR, "water_heal"));
                list.add(new Binding("Ice Storm",    () -> cleanKeyName(EasyMoveClient.abilityZ),            WATER_COLOR, "ice_storm"));
            }
            case "earth" -> {
                list.add(new Binding("Drill",            () -> cleanKeyName(EasyMoveClient.abilityLeftAlt),     EARTH_COLOR, "earth_drill"));
                list.add(new Binding("Wall",             () -> cleanKeyName(EasyMoveClient.abilityMiddleClick), EARTH_COLOR, "earth_wall"));
                list.add(new Binding("[ULT] Sinkhole",   () -> cleanKeyName(EasyMoveClient.abilityG),           EARTH_COLOR, "sinkhole"));
                list.add(new Binding("Smash",            () -> cleanKeyName(EasyMoveClient.abilityZ),           EARTH_COLOR, "smash"));
                list.add(new Binding("Rage",             () -> cleanKeyName(EasyMoveClient.abilityV),           EARTH_COLOR, "earth_rage"));
                list.add(new Binding("Meditate",         () -> cleanKeyName(EasyMoveClient.abilityRightAlt),    EARTH_COLOR, "meditate"));
            }
        }
        return list;
    }

    /**
     * A first pass measures every key and label to size a shared column layout. A second pass
     * draws each row at the same widths.
     */
    private static void renderStrip(GuiGraphicsExtractor graphics, Minecraft mc, List<Binding> bindings, int accentColor) {
        final int rowHeight = 15;
        final int rowGap    = 2;
        final int padX      = 6;
        final int marginLeft = 10;
        final int colGap    = 6;

        String[] keyLabels  = new String[bindings.size()];
        int maxKeyWidth   = 0;
        int maxLabelWidth = 0;
        for (int i = 0; i < bindings.size(); i++) {
            Binding b = bindings.get(i);
            // The bracketed key texts are stored so the width measured here is the same text drawn
            // later in the frame.
            keyLabels[i] = "[" + b.key().get() + "]";
            maxKeyWidth   = Math.max(maxKeyWidth,   mc.font.width(keyLabels[i]));
            maxLabelWidth = Math.max(maxLabelWidth, mc.font.width(b.label()));
        }

        // For example, a widest key of 20 and a widest label of 40 give labelOffsetX = 6 + 20 + 6
        // = 32 and stripWidth = 32 + 40 + 6 = 78. Six rows then give a totalHeight of 6 * 17 - 2 =
        // 100.
        int labelOffsetX = padX + maxKeyWidth + colGap;
        int stripWidth   = labelOffsetX + maxLabelWidth + padX;
        int totalHeight  = bindings.size() * (rowHeight + rowGap) - rowGap;

        // The GUI height is divided by 0.55 to express it in scaled units, which centres the strip
        // vertically. A height of 270 gives 490 after truncation, so startY = (490 - 100) / 2 =
        // 195.
        int scaledScreenHeight = (int)(mc.getWindow().getGuiScaledHeight() / 0.55f);
        int startY = (scaledScreenHeight - totalHeight) / 2;

        int x = marginLeft;
        long now = System.currentTimeMillis();

        for (int i = 0; i < bindings.size(); i++) {
            Binding b = bindings.get(i);
            int y = startY + i * (rowHeight + rowGap);

            // Flash: fades over 0.4s after last use of this specific ability
            Long used = MovementHandler.lastUsed.get(b.trackingId());
            // The flash fades linearly over 400 ms, so 100 ms after use it is 0.75. A negative
            // elapsed time, from a timestamp ahead of the clock, shows no flash.
            float flash = 0f;
            if (used != null) {
                long elapsed = now - used;
                if (elapsed >= 0 && elapsed < 400L) flash = 1f - (float)elapsed / 400f;
            }

            // Background
            int bgAlpha = (int)(140 + flash * 100);
            // Background alpha runs from 140 up to 240 at full flash. A flash of 0.75 gives 215
            // over a near-black grey.
            int bg = (bgAlpha << 24) | 0x1a1a1a;
            graphics.fill(x, y, x + stripWidth, y + rowHeight, bg);

            // Left accent bar
            int accentAlpha = (int)(200 + flash * 55);
            // Accent alpha peaks at exactly 255. The min keeps the shift within the alpha byte,
            // and the mask drops the colour's own alpha.
            int accent = (Math.min(255, accentAlpha) << 24) | (accentColor & 0x00FFFFFF);
            graphics.fill(x, y, x + 3, y + rowHeight, accent);

            // Cooldown sweep overlay
            float cdFrac = cooldownFraction(b.trackingId());
            if (cdFrac > 0.0f) {
                // The sweep shrinks from the right as the cooldown runs out. A fraction of 0.75 on
                // a 78-wide strip covers 58 units.
                int cdWidth = (int)(stripWidth * cdFrac);
                if (cdWidth > 0) {
                    // Requiring cdWidth > 0 keeps the one-unit edge line at cdWidth - 1 inside the
                    // row. The scissor clips both fills to the row's box.
                    graphics.enableScissor(x, y, x + stripWidth, y + rowHeight);
                    // Sweep
                    graphics.fill(x, y, x + cdWidth, y + rowHeight, 0x99888888);
                    // Right edge highlight line
                    graphics.fill(x + cdWidth - 1, y, x + cdWidth, y + rowHeight, 0xCCDDDDDD);
                    graphics.disableScissor();
                }
            }

            // [Key] label — always accentColor
            // Brightens the action label while the row is flashing.
            int textColor = flash > 0.01f ? 0xFFFFFFFF : 0xFFCCCCCC;
            // Text is drawn 4 units down in the 15-unit row, without a shadow.
            graphics.text(mc.font, keyLabels[i], x + padX, y + 4, accentColor, false);

            // Action label
            graphics.text(mc.font, b.label(), x + labelOffsetX, y + 4, textColor, false);
        }
    }
}

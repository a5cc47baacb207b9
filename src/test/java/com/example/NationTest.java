/*
 * Drives the nation feature through Play's console: the picker sent on first join, the choose
 * payload for an unknown, a first and a repeated choice, the uuid:nation line kept in the world
 * folder, its reload on rejoin, the Rebirth Stone, cooldown sync, key sends and the HUD rows. The
 * helpers read the last drawn frame: row picks the fills behind one label, and rowAlpha and
 * sweepWidth read that row's background and cooldown bar. Nation state lives in static maps for
 * the whole run, so most tests start a new world with a player name not used before.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.client.MovementHandler;
import com.example.client.NationSelectScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** First join, choosing, rejoining, the Rebirth Stone, cooldowns, keys and the HUD. */
class NationTest {
    /**
     * Gives "" when the file was never written, so "nothing stored" and "no file" assert the same;
     * a kept choice is one line "uuid:nation\n".
     */
    private static String stored(Path world) throws IOException {
        Path file = world.resolve("easymove_nations.txt");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /** The fills drawn across the HUD row whose text is that label, in drawing order (background first). */
    private static List<GuiGraphicsExtractor.Fill> row(GuiGraphicsExtractor g, String label) {
        // orElseThrow fails the test when the label is not drawn; a fill is in the row when the
        // label's y lies in [y1, y2), so a label at y 100 matches a fill from 96 to 108 but not
        // one ending at 100.
        float y = g.texts.stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow().y();
        return g.fills.stream().filter(f -> f.y1() <= y && y < f.y2()).toList();
    }

    /**
     * The first fill of the row is its background; >>> 24 keeps the top byte of the ARGB colour
     * unsigned, so 0x8C000000 gives 0x8C.
     */
    private static int rowAlpha(Play play, String label) { return row(play.console.game().frame(), label).get(0).color() >>> 24; }

    private static float sweepWidth(Play play, String label) {
        // The cooldown bar is told apart by its exact colour; its width shrinks as the cooldown
        // runs out, so two readings show progress.
        GuiGraphicsExtractor.Fill sweep = row(play.console.game().frame(), label).stream()
                .filter(f -> f.color() == 0x99888888).findFirst().orElseThrow();
        return sweep.x2() - sweep.x1();
    }

    @Test
    void firstJoinOpensThePickerAndOnlyOneKnownChoiceIsKept() throws IOException {
        Play play = Play.newWorld();
        String name = Play.uniqueName();
        // A "<- name:" line is a payload from the server to that player; a new player with no
        // nation is sent the picker.
        assertTrue(play.run("join " + name + "; tick").contains("<- " + name + ": emove:open_nation_gui"));
        // Escape is pressed, yet the picker must still be open: it cannot be dismissed without
        // choosing.
        play.run("press escape; tick; release escape");
        assertInstanceOf(NationSelectScreen.class, Minecraft.getInstance().screen);
        List<String> cards = List.of("Choose Your Nation", "Air Nomads", "Fire Nation", "Water Tribe", "Earth Kingdom");
        // Sorting by y checks the cards from top to bottom; the filter drops any other text in the
        // frame.
        assertEquals(cards, play.console.game().frame().texts.stream()
                .sorted(Comparator.comparing(GuiGraphicsExtractor.Text::y)).map(GuiGraphicsExtractor.Text::text).filter(cards::contains).toList());

        // "wind" names none of the four nations, so the server must sync nothing, cache nothing
        // and write nothing.
        ClientPlayNetworking.send(new NationPayloads.ChooseNationPayload("wind"));
        assertFalse(play.run("tick").contains("sync_nation"));
        assertNull(EasyMove.nationCache.get(play.player().getUUID()));
        assertEquals("", stored(play.world));

        // choose clicks the third card and ticks twice so the choice reaches the server and its
        // sync comes back.
        String chosen = play.choose("water");
        assertTrue(chosen.contains("-> emove:choose_nation [nation=water]"), chosen);
        assertTrue(chosen.contains("<- " + name + ": emove:sync_nation [nation=water]"), chosen);
        assertNull(Minecraft.getInstance().screen);
        assertEquals("water", MovementHandler.clientNation);
        assertEquals("water", EasyMove.nationCache.get(play.player().getUUID()));
        assertEquals(play.player().getUUID() + ":water\n", stored(play.world));

        // A second choice after one is kept is ignored: cache and file still say water.
        ClientPlayNetworking.send(new NationPayloads.ChooseNationPayload("fire"));
        assertFalse(play.run("tick").contains("sync_nation"));
        assertEquals("water", EasyMove.nationCache.get(play.player().getUUID()));
        assertEquals(play.player().getUUID() + ":water\n", stored(play.world));
    }

    @Test
    void rejoinAfterARestartReadsTheStoredNation() {
        Play first = Play.as("earth");
        String name = first.player().getGameProfile().name();
        // NationState re-reads the file only when the world folder changes: a join elsewhere, then the restart on world A.
        Play.newWorld().run("join " + Play.uniqueName() + "; tick");

        // A new Play on the same folder acts as the restart; the stored nation is synced back and
        // no picker opens.
        String out = new Play(first.world).run("join " + name + "; tick");
        assertTrue(out.contains("<- " + name + ": emove:sync_nation [nation=earth]"), out);
        assertFalse(out.contains("open_nation_gui"), out);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void rebirthStoneForgetsTheNationTakesOneStoneAndReopensThePicker() throws IOException {
        Play play = Play.as("air");
        // Two stones are given and one is used, so a count of 1 shows exactly one was taken.
        String out = play.run("give emove:rebirth_stone 2; use; tick");
        assertTrue(out.contains("emove:open_nation_gui"), out);
        assertEquals(1, play.player().getMainHandItem().getCount());
        assertNull(EasyMove.nationCache.get(play.player().getUUID()));
        assertEquals("", stored(play.world));
        assertInstanceOf(NationSelectScreen.class, Minecraft.getInstance().screen);
        assertFalse(play.run("hud").contains("[LEFT.ALT]"), "no ability strip without a nation");
    }

    @Test
    void aPassingUseStartsTheHudSweepAndASecondUseIsRefused() throws InterruptedException {
        Play play = Play.as("fire");
        // A fire player's left Alt sends fireball; the server's reply starts a 3000 ms cooldown on
        // the client.
        assertTrue(play.run("tap left.alt").contains("emove:cooldown_sync [abilityKey=fireball, cooldownMs=3000]"));
        float width = sweepWidth(play, "Fireball");
        // The bar follows wall-clock time rather than ticks, so the test sleeps instead of
        // ticking.
        Thread.sleep(300);
        assertTrue(sweepWidth(play, "Fireball") < width);
        // Still within the 3000 ms, the second tap is refused and no new cooldown is sent.
        String again = play.run("tap left.alt");
        assertTrue(again.contains("Ability is on cooldown!"), again);
        assertFalse(again.contains("cooldown_sync"), again);
    }

    @Test
    void keysSendOncePerPressOnlyForTheNationAndNotWhileMeditating() {
        Play fire = Play.as("fire");
        String held = fire.run("press left.alt; tick 5; release left.alt; tick");
        // Holding the key for 5 ticks gives one "-> emove:fireball" line with no " x" repeat
        // count, so a held key sends once.
        assertTrue(held.contains("-> emove:fireball\n") && !held.contains("-> emove:fireball x"), held);
        assertFalse(fire.run("tap v").contains("-> "));

        Play air = Play.as("air");
        assertTrue(air.run("tap right.alt").contains("-> emove:meditate"));
        assertTrue(MovementHandler.clientMeditating);
        // While meditating, the air player's other ability keys send nothing; the next right Alt
        // ends it.
        assertFalse(air.run("tap left.alt; tap mouse.middle; tap g; tap x").contains("-> "));
        assertTrue(air.run("tap right.alt").contains("-> emove:meditate"));
        assertFalse(MovementHandler.clientMeditating);
    }

    @Test
    void hudListsTheNationsKeysFlashesTheUsedRowAndHidesWithTheGui() throws InterruptedException {
        Play play = Play.as("earth");
        // Earth's HUD draws one key label and one ability name per row, six rows in this order.
        assertEquals(List.of("[LEFT.ALT]", "Drill", "[MMB]", "Wall", "[G]", "[ULT] Sinkhole", "[Z]", "Smash", "[V]", "Rage",
                "[RIGHT.ALT]", "Meditate"), play.console.game().frame().texts.stream().map(GuiGraphicsExtractor.Text::text).toList());

        play.run("press g; tick");
        // While G is held the Sinkhole row's background is brighter than its resting alpha of
        // 0x8C.
        assertTrue(rowAlpha(play, "[ULT] Sinkhole") > 0x8C);
        play.run("release g; tick");
        Thread.sleep(400);
        // 400 ms after release the flash has faded back to exactly 0x8C.
        assertEquals(0x8C, rowAlpha(play, "[ULT] Sinkhole"));

        play.run("press f1; release f1");
        // F1 hides the GUI, so the HUD draws no text; a second F1 brings it back.
        assertTrue(play.console.game().frame().texts.isEmpty());
        play.run("press f1; release f1");
        assertFalse(play.console.game().frame().texts.isEmpty());
    }
}

/*
 * Tests for stamina regeneration, the rules for refusing abilities, the fire abilities and the
 * fire passives, each played through console commands on a Play. Regen is measured from a stamina
 * of 100 while checking that the XP bar shows stamina divided by 500. Each ability test checks
 * timing, geometry from the look direction, damage, fire ticks and stamina cost. The storm circle
 * test scans console output with the BOLT pattern to find where lightning struck each tick.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.phys.Vec3;

/** Stamina, the fire abilities and the fire passives, played through the console. */
class FireTest {
    /**
     * Captures the x and z of each spawned lightning bolt from the output. The y is matched but
     * not captured.
     */
    private static final Pattern BOLT = Pattern.compile("\\+ lightning_bolt at \\(([-\\d.]+), [-\\d.]+, ([-\\d.]+)\\)");

    private static void setStamina(Play play, double value) { EasyMove.stamina.put(play.player().getUUID(), value); }

    /** Stamina gained over one second (20 ticks) from 100, checking that the XP bar shows it. */
    private static double regenPerSecond(Play play, String ticks) {
        setStamina(play, 100);
        String out = play.run(ticks);
        assertTrue(out.contains("xp bar"), out);
        // The XP bar's progress is stamina as a fraction of 500.
        assertEquals(play.stamina() / 500, play.player().experienceProgress, 1e-6);
        return play.stamina() - 100;
    }

    /** The zombies near the player, nearest along +z first. */
    private static List<Zombie> zombies(Play play) {
        // Sorts by z ascending, so the zombie nearest along +z comes first.
        return play.all(Zombie.class).stream().sorted(Comparator.comparingDouble(Zombie::getZ)).toList();
    }

    @Test
    void staminaRegenDependsOnNationPlaceMeditationAndFlight() {
        Play fire = Play.as("fire");
        // Idle fire regen is 1.25 a second. Standing in fire raises it to 24.375.
        assertEquals(1.25, regenPerSecond(fire, "tick 20"), 1e-6);
        assertEquals(24.375, regenPerSecond(fire, "setblock ~ ~ ~ fire; tick 20"), 1e-6);

        Play water = Play.as("water");
        // Water regen while standing in water is 16.25 a second.
        assertEquals(16.25, regenPerSecond(water, "setblock ~ ~ ~ water; tick 20"), 1e-6);

        Play air = Play.as("air");
        // Idle air regen is 2.5 a second.
        assertEquals(2.5, regenPerSecond(air, "tick 20"), 1e-6);
        // Jumping once leaves the next press in the air as the second press of a double tap, which
        // starts flight.
        air.run("press space; tick; release space; tick");
        assertEquals(-15, regenPerSecond(air, "press space; tick 10; release space"), 1e-6); // flight costs 1.5 a tick, no regen

        Play earth = Play.as("earth");
        earth.run("tap right.alt");
        try {
            assertEquals(30, regenPerSecond(earth, "tick 20"), 1e-6);
        } finally {
            earth.run("tap right.alt");
        }
        assertFalse(EasyMove.meditating.get(earth.player().getUUID()));
    }

    @Test
    void abilitiesNeedStaminaAndTheirNationButNotForExampleplayer() {
        Play poor = Play.as("fire");
        setStamina(poor, 50);
        // A fireball costs 100, so 50 is refused. The tap and 12 ticks make 14 ticks of fire
        // regen.
        assertTrue(poor.run("tap left.alt; tick 12").contains("Not enough stamina!"));
        assertTrue(poor.all(LargeFireball.class).isEmpty());
        assertEquals(50 + 14 * 1.25 / 20, poor.stamina(), 1e-6);

        Play water = Play.as("water");
        ClientPlayNetworking.send(new FirePayloads.FireballPayload());
        String out = water.run("tick 2");
        // The client still sends the fireball from a water player, but the server spawns nothing,
        // starts no cooldown and charges nothing.
        assertTrue(out.contains("-> emove:fireball"), out);
        assertFalse(out.contains("cooldown_sync"), out);
        assertTrue(water.all(LargeFireball.class).isEmpty());
        assertEquals(500, water.stamina(), 1e-9);

        Play example = Play.newWorld();
        example.run("join exampleplayer; tick");
        example.choose("fire");
        setStamina(example, 0);
        out = example.run("tap z; tap z");
        // Splitting with limit -1 keeps trailing empties, so the number of parts minus one counts
        // the explosions: two beams at zero stamina and no cooldown between them.
        assertEquals(2, out.split("explosion of power 3.0", -1).length - 1, out);
        assertFalse(out.contains("cooldown!") || out.contains("Not enough stamina!"), out);
    }

    @Test
    void fireballShootsFiveAlongTheLookElevenTicksApart() {
        Play play = Play.as("fire");
        play.run("look 90 -30");
        List<Integer> shots = new ArrayList<>();
        for (int tick = 1; tick <= 50; tick++) {
            String out = play.run(tick == 1 ? "press left.alt; tick; release left.alt" : "tick");
            // Records each tick whose output shows a new fireball, expected every 11 ticks from
            // tick 1.
            if (out.contains("+ fireball")) shots.add(tick);
            if (tick == 1) {
                LargeFireball ball = play.only(LargeFireball.class);
                // 1.2 blocks from the eye (65.62) along yaw 90, pitch -30: (-0.866, 0.5, 0)
                assertEquals(0.5 - 1.2 * Math.cos(Math.toRadians(30)), ball.getX(), 1e-3);
                assertEquals(65.62 + 0.6, ball.getY(), 1e-3);
                assertEquals(0.5, ball.getZ(), 1e-3);
                // A fireball costs 100.
                assertEquals(400, play.stamina(), 0.1);
            }
        }
        assertEquals(List.of(1, 12, 23, 34, 45), shots);
    }

    @Test
    void rocketJumpOnSecondJumpPressInTheAir() {
        Play play = Play.as("fire");
        // The first jump gets the player airborne, and the next press in the air triggers the
        // rocket jump.
        play.run("press space; tick; release space; tick; press space");
        Vec3 before = play.player().position();
        // A nonzero fall distance shows that the rocket jump resets it.
        play.player().fallDistance = 5;
        String out = play.run("tick; release space");
        Vec3 moved = play.player().position().subtract(before);
        // The jump moves 2.6 along a line tilted 7 degrees from vertical toward +z: y = 2.6·cos7 ≈
        // 2.581, z = 2.6·sin7 ≈ 0.317.
        assertEquals(2.6 * Math.cos(Math.toRadians(7)), moved.y, 1e-6);
        assertEquals(2.6 * Math.sin(Math.toRadians(7)), moved.z, 1e-6);
        assertEquals(0, play.player().fallDistance, 1e-9);
        assertTrue(out.contains("-> emove:rocket_jump") && out.contains("flame x"), out);
        // The rocket jump costs 30.
        assertEquals(470, play.stamina(), 0.1);
    }

    @Test
    void stormCircleStrikesAroundTheCastPointForOneHundredTicks() {
        Play play = Play.as("fire");
        // The zombie is about 2.83 blocks from the cast point, inside the 1.5 to 5 ring.
        play.run("spawn zombie ~2 ~ ~2");
        Zombie zombie = play.only(Zombie.class);
        int bolts = 0;
        for (int tick = 1; tick <= 110; tick++) {
            String out = play.run(tick == 1 ? "press right.alt; tick; release right.alt" : "tick");
            boolean inRange = false;
            for (Matcher m = BOLT.matcher(out); m.find(); bolts++) {
                double x = Double.parseDouble(m.group(1)), z = Double.parseDouble(m.group(2));
                double d = Math.hypot(x - 0.5, z - 0.5); // bolts stand on the centre of the struck block
                // Bolts only fall in the first 100 ticks, between 1.5 and 5 blocks from the cast
                // point. The 0.71 slack is half a block's diagonal, allowing for centring on the
                // block.
                assertTrue(tick <= 100 && d > 1.5 - 0.71 && d < 5 + 0.71, tick + ": " + m.group());
                // the 3-block box around the struck block reaches the zombie's box
                inRange |= Math.abs(x - zombie.getX()) < 3.8 && Math.abs(z - zombie.getZ()) < 3.8;
            }
            // A tick whose bolt lands near enough must deal exactly 5 damage and set 100 fire
            // ticks. Any other tick must leave the zombie untouched.
            assertEquals(inRange ? 15 : 20, zombie.getHealth(), 1e-6, out);
            assertEquals(inRange ? 100 : 0, zombie.getRemainingFireTicks(), out);
            assertEquals(inRange, out.contains("took 5.0 lightningBolt damage"), out);
            zombie.setHealth(20);
            zombie.setRemainingFireTicks(0);
            // Health, fire and invulnerability frames are reset so that each tick's strike is
            // judged on its own and can hurt again.
            zombie.invulnerableTime = 0;
        }
        assertTrue(bolts >= 1 && bolts <= 33, "bolts " + bolts);
        assertEquals(20, play.player().getHealth(), 1e-6);
        // The storm circle costs 300, and the press tick plus 109 more give 110 ticks of regen.
        assertEquals(200 + 110 * 1.25 / 20, play.stamina(), 1e-6);
    }

    @Test
    void lightningStrikeHitsTheFirstInLineOrGivesTheCooldownBack() {
        Play play = Play.as("fire");
        assertTrue(play.run("tap g").contains("No target in range."));
        // With no target, stamina stays at 500.
        assertEquals(500, play.stamina(), 1e-9);

        String out = play.run("spawn zombie ~ ~ ~5; spawn zombie ~ ~ ~8; tap g");
        List<Zombie> zombies = zombies(play);
        assertEquals(12, zombies.get(0).getHealth(), 1e-6);
        assertTrue(zombies.get(0).getRemainingFireTicks() > 95);
        assertEquals(20, zombies.get(1).getHealth(), 1e-6);
        // The bolt strikes the first zombie, at z 5.5, dealing 8 damage and setting it alight. The
        // one behind it is untouched.
        assertTrue(out.contains("lightningBolt damage") && out.contains("+ lightning_bolt at (0.50, 64.00, 5.50)"), out);
        // The lightning strike costs 180.
        assertEquals(320, play.stamina(), 0.2);
    }

    @Test
    void lightBeamBurnsTheFirstEntitiesOrStopsAtABlockAndExplodes() {
        Play play = Play.as("fire");
        String out = play.run("spawn zombie ~ ~ ~5; spawn zombie ~ ~ ~7; tap z");
        List<Zombie> zombies = zombies(play);
        assertEquals(12, zombies.get(0).getHealth(), 1e-6);
        assertTrue(zombies.get(0).getRemainingFireTicks() > 95);
        assertEquals(20, zombies.get(1).getHealth(), 1e-6);
        // The explosion comes at eye height (65.62), one block short of the zombie at z 5.5.
        assertTrue(out.contains("inFire damage") && out.contains("explosion of power 3.0 at (0.50, 65.62, 4.50)"), out);
        // The beam costs 90.
        assertEquals(410, play.stamina(), 0.2);

        Play walled = Play.as("fire");
        out = walled.run("setblock ~ ~1 ~3 stone; spawn zombie ~ ~ ~5; tap z");
        // Stone at eye level 3 blocks ahead stops the beam, so it explodes at z 3.5 and the zombie
        // behind is untouched.
        assertTrue(out.contains("explosion of power 3.0 at (0.50, 65.62, 3.50)"), out);
        assertEquals(20, walled.only(Zombie.class).getHealth(), 1e-6);
    }

    @Test
    void fireBendersDoNotBurnFloatInLavaAndHealInFire() {
        Play play = Play.as("fire");
        play.player().setRemainingFireTicks(100);
        // After 20 ticks standing in fire, burning is cleared, fire resistance is added, and
        // health and food each rise (2 and 1).
        play.run("setblock ~ ~ ~ fire; health 10; food 10; tick 20");
        assertEquals(0, play.player().getRemainingFireTicks());
        assertTrue(play.player().getActiveEffectsMap().containsKey(MobEffects.FIRE_RESISTANCE));
        assertEquals(12, play.player().getHealth(), 1e-6);
        assertEquals(11, play.player().getFoodData().getFoodLevel());

        play.run("setblock ~ ~ ~ lava; tick 5");
        // After 5 ticks in lava the player stays above 64.2. The output of "show" serves as the
        // failure message.
        assertTrue(play.player().getY() > 64.2, play.run("show"));
    }
}

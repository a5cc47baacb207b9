/*
 * Tests for the earth nation's abilities and defences, plus one check that each nation has mobs
 * that leave its players alone. Each test drives a Play through console commands and checks
 * blocks, effects, stamina, health and positions. In the stamina arithmetic, earth regains 0.125 a
 * tick and each "tap" spans two ticks, so a tap adds 0.25. For example, a cobble wall tap plus 198
 * ticks gives 200 ticks of regen. Stamina is set directly in the static EasyMove.stamina map to
 * test refusals.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** The earth abilities and defences, and the mobs that ignore each nation. */
class EarthTest {
    /**
     * Returns the speed or slowness effect instance, or null when the entity does not have it.
     */
    private static MobEffectInstance effect(LivingEntity e, boolean speed) {
        return e.getActiveEffectsMap().get(speed ? MobEffects.SPEED : MobEffects.SLOWNESS);
    }

    @Test
    void drillBreaksNaturalBlocksAheadWhileToggledOn() {
        Play play = Play.as("earth");
        List<String> blocks = List.of("stone", "deepslate", "dirt", "grass_block", "cobblestone", "gravel", "sand",
                "andesite", "diorite", "granite", "tuff", "bedrock", "blue_ice");
        // Looking level, the cube is x -1..1, y 64..66, z 1..3.
        for (int i = 0; i < blocks.size(); i++) play.run("setblock " + (i % 3 - 1) + " " + (64 + i / 3 % 3) + " " + (1 + i / 9) + " " + blocks.get(i));

        play.run("tap left.alt");
        // Turning the drill on grants speed with amplifier 4.
        assertEquals(4, effect(play.player(), true).getAmplifier());
        // Starting costs 10, then 2 a tick over the tap's two ticks, plus 0.25 regen.
        assertEquals(500 - 10 - 2 * 2 + 0.25, play.stamina(), 1e-6);
        Level level = play.player().level();
        for (int i = 0; i < blocks.size(); i++) {
            BlockPos pos = new BlockPos(i % 3 - 1, 64 + i / 3 % 3, 1 + i / 9);
            // The first 11 blocks, stone through tuff, are broken. Bedrock and blue ice stay.
            assertEquals(i < 11, level.getBlockState(pos).isAir(), blocks.get(i));
        }

        play.run("tap left.alt");
        assertNull(effect(play.player(), true));
        // Turning off costs nothing, so only the tap's 0.25 regen is added to 486.25.
        assertEquals(486.5, play.stamina(), 1e-6);
    }

    @Test
    void drillNeedsMoreThan10StaminaAndStopsAt2() {
        Play play = Play.as("earth");
        EasyMove.stamina.put(play.player().getUUID(), 10.0);
        play.run("tap left.alt");
        assertNull(effect(play.player(), true));
        // At exactly 10 the drill refuses to start, and only regen is added.
        assertEquals(10.25, play.stamina(), 1e-6);

        // 19.5 - 10, then 4 ticks of -2 + 0.125 regen leave exactly 2 at the fifth tick, which stops it.
        EasyMove.stamina.put(play.player().getUUID(), 19.5);
        play.run("tap left.alt; tick 10");
        // Of the 12 ticks in all, the 8 from the stopping tick onward each add 0.125 regen on top
        // of the 2 left.
        assertEquals(2.0 + 8 * 0.125, play.stamina(), 1e-6);
        assertNull(effect(play.player(), true));
    }

    @Test
    void cobbleWallStandsFor200TicksIsRefusedOnCooldownAndGoesWithAnOwnerWhoLeaves() {
        Play play = Play.as("earth");
        // The tap's two ticks plus 198 make 200 ticks, the last tick the wall still stands.
        play.run("tap mouse.middle; tick 198");
        // 5 wide, 2 thick, 2 blocks ahead; its bottom row is the grass, which stays.
        for (int x = -3; x <= 3; x++) for (int y = 63; y <= 68; y++) for (int z = 1; z <= 4; z++) {
            // The scan covers a box one block larger on each side. Cobblestone must fill exactly x
            // -2..2, y 64..67, z 2..3.
            assertEquals(Math.abs(x) <= 2 && y >= 64 && y <= 67 && z >= 2 && z <= 3, play.is(x, y, z, Blocks.COBBLESTONE), x + " " + y + " " + z);
        }
        // The wall costs 40, and 200 ticks of regen are added.
        assertEquals(460 + 200 * 0.125, play.stamina(), 1e-6);
        assertTrue(play.run("tap mouse.middle").contains("Ability is on cooldown!"));
        // The two ticks of the refused tap take the wall past its lifetime, so it is gone.
        assertTrue(play.is(0, 65, 2, Blocks.AIR));

        Play leaving = Play.as("earth");
        // The level is taken before "leave" so the block check doesn't go through the player who
        // has left.
        Level level = leaving.player().level();
        leaving.run("tap mouse.middle; leave; tick");
        assertTrue(level.getBlockState(new BlockPos(0, 65, 2)).is(Blocks.AIR));
    }

    @Test
    void cobbleWallFallsAtOnceWhenAProjectileReachesIt() {
        Play play = Play.as("earth");
        // The arrow starts at z 1.6, just in front of the wall's face at z 2 and at a height the
        // wall covers.
        play.run("tap mouse.middle; spawn arrow 0.5 65 1.6");
        Arrow arrow = play.only(Arrow.class);
        play.run("tick");
        assertTrue(arrow.isRemoved());
        assertTrue(play.is(0, 65, 2, Blocks.AIR));
    }

    @Test
    void sinkholeDigsUnderTheNearestTargetAndRefillsOnceItIsEmpty() {
        Play play = Play.as("earth");
        // The second zombie is about 3.7 blocks away, nearer than the first at 6, so it becomes
        // the target.
        play.run("spawn zombie ~-6 ~ ~; spawn zombie ~3.2 ~2 ~0.3");
        Zombie far = play.all(Zombie.class).get(0), near = play.all(Zombie.class).get(1);
        play.run("tap g");
        // Right after the tap only the top layer at the target is open. The layers below are dug
        // over the following ticks.
        assertTrue(play.is(3, 63, 0, Blocks.AIR) && play.is(3, 62, 0, Blocks.DIRT));
        // The sinkhole costs 200.
        assertEquals(300.25, play.stamina(), 1e-6);
        play.run("tick 19");
        // By y 57 the hole is 3 wide (x 2..4, z -1..1), and one more tick opens y 56.
        assertTrue(play.is(4, 57, 1, Blocks.AIR) && play.is(3, 56, 0, Blocks.STONE));
        play.run("tick");
        assertTrue(play.is(2, 56, -1, Blocks.AIR) && play.is(3, 55, 0, Blocks.STONE));
        assertTrue(play.run("tick 5; tap g").contains("Ability is on cooldown!"));
        // The target has fallen to the hole's floor, centred at (3.5, 56, 0.5), while the far
        // zombie has not moved.
        assertEquals(3.5, near.getX(), 1e-6);
        assertEquals(56, near.getY(), 1e-6);
        assertEquals(0.5, near.getZ(), 1e-6);
        assertEquals(-5.5, far.getX(), 1e-6);
        assertTrue(play.is(3, 56, 0, Blocks.AIR));

        near.discard();
        play.run("tick");
        // Once the target is gone the whole hole, floor and sides, refills with grass within one
        // tick.
        assertTrue(play.is(3, 56, 0, Blocks.GRASS_BLOCK) && play.is(4, 63, 1, Blocks.GRASS_BLOCK) && play.is(2, 60, -1, Blocks.GRASS_BLOCK));
    }

    @Test
    void sinkholeNeedsATargetInRangeAndNoBedrockUnderIt() {
        // A zombie 13 blocks away is out of range.
        assertTrue(Play.as("earth").run("spawn zombie ~13 ~ ~; tap g").contains("No target in range."));

        Play play = Play.as("earth");
        // At y 5 bedrock lies just below the target, so the cast is refused before any block
        // changes.
        String out = play.run("tp ~ 5 ~; spawn zombie ~3 5 ~; tap g");
        assertTrue(out.contains("Can't open a sinkhole here — bedrock too close."), out);
        assertFalse(out.contains("blocks:"), out);
    }

    @Test
    void seismicSmashLaunchesAndHitsAroundTheLanding() {
        Play play = Play.as("earth");
        // The placed stone and gravel sit under the landing area, and the two zombies are 3 and 8
        // blocks away. The tick lets them settle before the near one's vertical velocity is saved.
        play.run("setblock 1 62 1 stone; setblock -1 62 -1 gravel; spawn zombie ~3 ~ ~; spawn zombie ~8 ~ ~; tick");
        Zombie near = play.all(Zombie.class).get(0), far = play.all(Zombie.class).get(1);
        double vy = near.getDeltaMovement().y;
        play.run("press z; tick");
        // One tick after the press the player has risen 2 blocks.
        assertEquals(66.0, play.player().getY(), 1e-6);

        String out = play.run("release z; tick 60");
        // The near zombie takes 24 magic damage, is knocked up 0.8, and gets slowness with
        // amplifier 2 and 60 ticks left. The zombie 8 blocks away is untouched.
        assertTrue(out.contains(near + " took 24.0 magic damage"), out);
        assertEquals(vy + 0.8, near.getDeltaMovement().y, 1e-6);
        assertEquals(2, effect(near, false).getAmplifier());
        assertEquals(60, effect(near, false).getDuration());
        assertEquals(20, far.getHealth());
        // The landing clears the grass under the player and the stone at (1, 62, 1), but leaves
        // the gravel and the dirt one layer down.
        assertTrue(play.is(0, 63, 0, Blocks.AIR) && play.is(-1, 62, 1, Blocks.AIR) && play.is(1, 62, 1, Blocks.AIR));
        assertTrue(play.is(-1, 62, -1, Blocks.GRAVEL) && play.is(0, 61, 0, Blocks.DIRT));
        assertTrue(play.run("tap z").contains("Ability is on cooldown!"));
    }

    @Test
    void earthRageThrowsAndHurtsWithin2BlocksOf15Steps() {
        Play play = Play.as("earth");
        // Zombies stand 17 and 18 blocks ahead. Fifteen steps plus the 2-block reach covers 17 but
        // not 18.
        play.run("spawn zombie ~ ~ ~17; spawn zombie ~ ~ ~18; tick");
        Zombie last = play.all(Zombie.class).get(0), beyond = play.all(Zombie.class).get(1);
        play.run("press v; tick");
        // The reached zombie takes 15 damage (20 to 5) and is thrown up 1.2 within one tick.
        assertEquals(5, last.getHealth());
        assertEquals(64 + 1.2, last.getY(), 1e-6);
        assertEquals(20, beyond.getHealth());
        assertEquals(64, beyond.getY(), 1e-6);
        assertTrue(play.run("release v; tick; tap v").contains("Ability is on cooldown!"));
    }

    @Test
    void earthTakesNoMaceDamageAndHalfAgainFromBlades() {
        Play play = Play.as("earth");
        // A mace hit of 5 does nothing to an earth player.
        play.run("hit minecraft:mace 5");
        assertEquals(20, play.player().getHealth());
        // Hits 11 ticks apart, past the 10 ticks in which only a harder hit counts.
        play.run("hit minecraft:diamond_sword 4; tick 11; hit minecraft:iron_axe 2; tick 11; hit minecraft:trident 2");
        // Blade hits are multiplied by 1.5: 4 becomes 6, and 2 becomes 3 twice, for 12 in all.
        assertEquals(20 - 6 - 3 - 3, play.player().getHealth());
        play.run("tick 11; hit zombie 3");
        // A zombie's 3 is not multiplied, taking health from 8 to 5.
        assertEquals(5, play.player().getHealth());

        Play fire = Play.as("fire");
        fire.run("hit minecraft:mace 5; tick 11; hit minecraft:diamond_sword 4");
        // A fire player takes both hits unchanged: 20 - 5 - 4 = 11.
        assertEquals(11, fire.player().getHealth());
    }

    @Test
    void voidBurstDashesAlongTheLookWithSpeed() {
        Play play = Play.as("earth");
        play.run("look 0 -30");
        // The void burst payload is sent directly, as no ability key is bound to it.
        ClientPlayNetworking.send(new EasyMove.VoidBurstPayload());
        play.run("tick");
        // The dash is 1.5 along a look pitched 30 degrees up plus 0.1 up: y = 64 + 0.75 + 0.1, z =
        // 0.5 + 1.5·cos30 ≈ 1.799.
        assertEquals(64 + 1.5 * 0.5 + 0.1, play.player().getY(), 1e-4);
        assertEquals(0.5 + 1.5 * Math.sqrt(3) / 2, play.player().getZ(), 1e-4);
        assertEquals(2, effect(play.player(), true).getAmplifier());
        // The burst costs 80, and one tick of regen is added.
        assertEquals(420.125, play.stamina(), 1e-6);
        ClientPlayNetworking.send(new EasyMove.VoidBurstPayload());
        assertTrue(play.run("tick").contains("Ability is on cooldown!"));
        // The speed from the first burst has ended by the tick of the refused second burst.
        assertNull(effect(play.player(), true));
    }

    @Test
    void earthAbilitiesAreRefusedWithoutEnoughStamina() {
        Play play = Play.as("earth");
        play.run("spawn zombie ~3 ~ ~; tick");
        // Each entry pairs a key with that ability's cost. Stamina is set 0.5 below the cost so
        // every use is refused.
        for (String use : List.of("mouse.middle 40", "g 200", "z 150", "v 150")) {
            EasyMove.stamina.put(play.player().getUUID(), Double.parseDouble(use.split(" ")[1]) - 0.5);
            String out = play.run("tap " + use.split(" ")[0]);
            assertTrue(out.contains("Not enough stamina!"), out);
            assertFalse(out.contains("blocks:"), out);
        }
        // Unchanged height, zombie health and block output show that no refused ability ran
        // partway.
        assertEquals(64, play.player().getY(), 1e-6);
        assertEquals(20, play.only(Zombie.class).getHealth());
    }

    @Test
    void earthPayloadsFromAnotherNationDoNothing() {
        // A fire player sends every earth payload. None may cost stamina, change blocks, grant
        // speed, launch the player or hurt the zombie.
        Play play = Play.as("fire");
        play.run("spawn zombie ~3 ~ ~; tick");
        for (var payload : List.of(new EarthPayloads.EarthDrillPayload(), new EarthPayloads.CobbleWallPayload(),
                new EarthPayloads.BedrockAwakeningPayload(), new EarthPayloads.SeismicSmashPayload(),
                new EarthPayloads.EarthRagePayload(), new EasyMove.VoidBurstPayload())) {
            ClientPlayNetworking.send(payload);
        }
        String out = play.run("tick 2");
        assertFalse(out.contains("cooldown_sync") || out.contains("blocks:"), out);
        assertEquals(500, play.stamina(), 1e-6);
        assertNull(effect(play.player(), true));
        assertEquals(64, play.player().getY(), 1e-6);
        assertEquals(20, play.only(Zombie.class).getHealth());
    }

    @Test
    void mobsIgnoredByANationNeverAttackItsPlayers() {
        // A nation's player with one mob of its list beside them, and the one that still attacks.
        for (String[] c : new String[][] {{"air", "phantom"}, {"water", "elder_guardian"}, {"earth", "drowned"},
                {"fire", "magma_cube"}, {"fire", "zombie", "attacks"}}) {
            Play play = Play.as(c[0]);
            play.run("spawn " + c[1] + " ~1 ~ ~; tick 40");
            // After 40 ticks beside the mob, health is below 20 only in the case that attacks.
            assertEquals(c.length > 2, play.player().getHealth() < 20, c[0] + " " + c[1]);
        }
    }
}

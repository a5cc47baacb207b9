/*
 * Tests the Water Tribe through Play: water leap, hunter's stream, stun, ice wall, heal, ice shard
 * storm and the underwater passives, each read back from positions, effects, health, blocks and
 * the stamina map. A player starts with 500 stamina, so each ability's cost shows as 500 minus the
 * value read just after use. assertEffect checks an effect's amplifier and remaining ticks;
 * mineInMidWater measures mining speed afloat underwater. One test also sends every water payload
 * from an air player to check that the server turns them away.
 */
package com.example;

import static com.example.Play.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The Water Tribe's abilities and passives. Drowned are the targets, as they leave water players alone. */
class WaterTest {
    /**
     * Durations count down each tick, so the check allows up to 2 ticks below the nominal value: a
     * 60-tick effect passes at 58, 59 or 60.
     */
    private static void assertEffect(LivingEntity e, Holder<MobEffect> effect, int amplifier, int ticks) {
        MobEffectInstance i = e.getActiveEffectsMap().get(effect);
        assertNotNull(i, e + " has no " + effect.value());
        assertEquals(amplifier, i.getAmplifier(), effect.value().toString());
        assertTrue(i.getDuration() <= ticks && i.getDuration() >= ticks - 2, i.toString());
    }

    @Test
    void waterLeapLaunchesAlongTheLookInvisibleAndOnceACooldown() {
        Play play = Play.as("water");
        // Yaw 90 faces -x and pitch -30 looks up, so 1.75 splits into 1.75·cos30 ≈ 1.516 along -x
        // and 1.75·0.5 = 0.875 up; from (0.5, 64, 0.5) the player ends near (-1.016, 65.475, 0.5).
        play.run("look 90 -30; press left.alt; tick; release left.alt");
        // Its first tick moves the player by the velocity the leap set: 1.75 along the look plus 0.6 up.
        assertVec(0.5 - 1.75 * Math.cos(Math.toRadians(30)), 64 + 1.75 * 0.5 + 0.6, 0.5, play.player().position());
        assertEffect(play.player(), MobEffects.INVISIBILITY, 0, 60);
        // 500 − 440: the leap costs 60 stamina.
        assertEquals(440, play.stamina(), 0.2);

        play.run("tick 30");
        // Stamina may regain over the 30 ticks, so the refused tap is compared with the value just
        // before it.
        double before = play.stamina();
        String again = play.run("tap left.alt");
        assertTrue(again.contains("Ability is on cooldown!"), again);
        assertEquals(before, play.stamina(), 0.2);
    }

    @Test
    void refusesWithoutStaminaAndForAnotherNation() {
        Play water = Play.as("water");
        // 50 stamina is below the leap's 60, so it is refused with no invisibility and nothing
        // spent.
        EasyMove.stamina.put(water.player().getUUID(), 50.0);
        String out = water.run("tap left.alt");
        assertTrue(out.contains("Not enough stamina!"), out);
        assertFalse(water.player().getActiveEffectsMap().containsKey(MobEffects.INVISIBILITY));
        assertEquals(50, water.stamina(), 0.2);

        Play air = Play.as("air");
        // Lost health, a nearby drowned and the empty block ahead let each ability show through
        // its own mark if the server ran it.
        air.run("health 10; spawn drowned ~ ~ ~4");
        // An air client's keys send none of these; the server must also turn them away from a modified client.
        for (CustomPacketPayload payload : List.<CustomPacketPayload>of(new WaterPayloads.WaterLeapPayload(), new WaterPayloads.HuntersStreamPayload(),
                new WaterPayloads.WaterStunPayload(), new WaterPayloads.WaterWallPayload(), new WaterPayloads.WaterHealPayload(),
                new WaterPayloads.IceShardStormPayload())) {
            // Sent straight to the server, past the client's key handling.
            ClientPlayNetworking.send(payload);
        }
        out = air.run("tick 2");
        assertFalse(out.contains("cooldown_sync"), out);
        assertEquals(10, air.player().getHealth(), 1e-6);
        assertEquals(500, air.stamina(), 1e-6);
        // Stun or the storm would leave effects on the drowned, hunter's stream would leave
        // arrows, and the wall would fill (0, 64, 2).
        assertTrue(air.only(Drowned.class).getActiveEffectsMap().isEmpty());
        assertTrue(air.all(Arrow.class).isEmpty());
        assertTrue(air.is(0, 64, 2, Blocks.AIR));
    }

    @Test
    void huntersStreamShootsFiveArrowsThatSlowWhatIsNearTheirImpact() {
        Play play = Play.as("water");
        // Yaw 0 faces +z and pitch 60 looks down, so speed 4 gives y = −4·sin60 ≈ −3.46 and z =
        // 4·cos60 = 2; the drowned stands near where that shot lands.
        play.run("look 0 60; spawn drowned ~1.4 ~ ~2.6; press v; tick; release v");
        Arrow first = play.only(Arrow.class);
        assertVec(0, -4 * Math.sin(Math.toRadians(60)), 4 * Math.cos(Math.toRadians(60)), first.getDeltaMovement());
        assertTrue(first.isNoGravity() && first.isInvisible());
        // The first shot costs 100 stamina.
        assertEquals(400, play.stamina(), 0.2);

        play.run("tick");
        Drowned drowned = play.only(Drowned.class);
        // The landing shot gives the drowned slowness 4 and weakness 1 for 40 ticks, while the
        // shooter gets none.
        assertEffect(drowned, MobEffects.SLOWNESS, 4, 40);
        assertEffect(drowned, MobEffects.WEAKNESS, 1, 40);
        assertTrue(play.player().getActiveEffectsMap().isEmpty());

        List<Integer> shots = new ArrayList<>();
        for (int t = 2; t <= 60; t++) {
            play.run("tick");
            if (!play.all(Arrow.class).isEmpty()) shots.add(t);
        }
        // Each later arrow exists only on the tick it is shot, so the four that follow show at
        // ticks 11, 22, 33 and 44, one every 11 ticks, five in all.
        assertEquals(List.of(11, 22, 33, 44), shots);
    }

    @Test
    void stunSlowsBlindsAndPushesEveryoneWithinEight() {
        Play play = Play.as("water");
        // One drowned stands 3 blocks away and one 12, so only the first is within 8.
        play.run("spawn drowned ~ ~ ~3; spawn drowned ~ ~ ~12; tick");
        Drowned near = play.all(Drowned.class).stream().filter(d -> d.getZ() < 5).findFirst().orElseThrow();
        Drowned far = play.all(Drowned.class).stream().filter(d -> d.getZ() > 5).findFirst().orElseThrow();
        // Where the near drowned would be after one tick without any push.
        Vec3 before = near.position().add(near.getDeltaMovement());

        String out = play.run("press right.alt; tick; release right.alt");
        assertEffect(near, MobEffects.SLOWNESS, 9, 100);
        assertEffect(near, MobEffects.JUMP_BOOST, 200, 100);
        assertEffect(near, MobEffects.BLINDNESS, 0, 60);
        // Its first tick moves it by the push: 1.6 outward (+z) and 0.25 up.
        assertVec(before.x, before.y + 0.25, before.z + 1.6, near.position());
        assertTrue(far.getActiveEffectsMap().isEmpty());
        assertTrue(play.player().getActiveEffectsMap().isEmpty());
        // The stun costs 40 stamina.
        assertEquals(460, play.stamina(), 0.2);

        // Five bubble particles each tick for 100 ticks: 5 on the first, 495 over the next 99 and
        // none after.
        assertTrue(out.contains("bubble_column_up x5"), out);
        out = play.run("tick 99");
        assertTrue(out.contains("bubble_column_up x495"), out);
        assertFalse(play.run("tick 5").contains("bubble_column_up"));
    }

    @Test
    void iceWallFillsOnlyAirWaterOrLavaAndMeltsAfter200Ticks() {
        Play play = Play.as("water");
        // Stone, water and lava are placed inside the wall's 5 by 4 area (x −2..2, y 64..67, z 2);
        // only the stone must survive.
        play.run("setblock -1 64 2 stone; setblock 1 65 2 water; setblock 2 66 2 lava; tap mouse.middle");
        for (int x = -2; x <= 2; x++) {
            assertTrue(play.is(x, 63, 2, Blocks.GRASS_BLOCK));
            assertTrue(play.is(x, 68, 2, Blocks.AIR) && play.is(x, 65, 3, Blocks.AIR));
            for (int y = 64; y <= 67; y++) {
                assertTrue(play.is(x, y, 2, x == -1 && y == 64 ? Blocks.STONE : Blocks.BLUE_ICE), x + " " + y);
            }
        }
        // The wall costs 120 stamina.
        assertEquals(380, play.stamina(), 0.2);

        // Still ice after 195 ticks and air by 200; the stone it did not replace stays.
        play.run("tick 195");
        assertTrue(play.is(0, 65, 2, Blocks.BLUE_ICE));
        play.run("tick 5");
        assertTrue(play.is(0, 65, 2, Blocks.AIR));
        assertTrue(play.is(-1, 64, 2, Blocks.STONE));
    }

    @Test
    void iceWallShattersOnAProjectileOrABrokenBlock() {
        // An arrow just in front of the wall's face, or one wall block set to air; either must
        // clear every wall block within a tick.
        for (String breaker : List.of("spawn arrow 0.5 65.5 1.4", "setblock 2 67 2 air")) {
            Play play = Play.as("water");
            play.run("tap mouse.middle");
            assertTrue(play.is(-2, 64, 2, Blocks.BLUE_ICE));
            play.run(breaker + "; tick");
            for (int x = -2; x <= 2; x++) {
                for (int y = 64; y <= 67; y++) assertTrue(play.is(x, y, 2, Blocks.AIR), breaker + ": " + x + " " + y);
            }
        }
    }

    @Test
    void healSpendsTenStaminaAPointOrAllOfItOrNothingAtFullHealth() {
        Play enough = Play.as("water");
        // 14 to 20 heals 6 points at 10 stamina each: 60 spent, 440 left.
        enough.run("health 14; tap g");
        assertEquals(20, enough.player().getHealth(), 1e-6);
        assertEquals(440, enough.stamina(), 0.2);

        Play part = Play.as("water");
        // 35 stamina buys 3.5 points, so 10 health becomes 13.5 and stamina ends at 0.
        EasyMove.stamina.put(part.player().getUUID(), 35.0);
        part.run("health 10; tap g");
        assertEquals(13.5, part.player().getHealth(), 1e-4);
        assertEquals(0, part.stamina(), 0.2);

        Play healthy = Play.as("water");
        // At full health the heal is refused and nothing is spent.
        String out = healthy.run("tap g");
        assertTrue(out.contains("Already at full health!"), out);
        assertEquals(500, healthy.stamina(), 1e-6);
    }

    @Test
    void iceShardStormFreezesTheFirstEntityOnTheRayAndStopsAtBlocks() {
        Play play = Play.as("water");
        // Both drowned stand on the player's +z ray; only the nearer one is hit.
        play.run("spawn drowned 0.5 64 6.5; spawn drowned 0.5 64 10.5; tap z");
        List<Drowned> drowned = play.all(Drowned.class);
        drowned.sort((a, b) -> Double.compare(a.getZ(), b.getZ()));
        assertEquals(16, drowned.get(0).getHealth(), 1e-6);
        assertEffect(drowned.get(0), MobEffects.SLOWNESS, 4, 60);
        assertEffect(drowned.get(0), MobEffects.WEAKNESS, 2, 60);
        assertEquals(20, drowned.get(1).getHealth(), 1e-6);
        assertEquals(20, play.player().getHealth(), 1e-6);
        // The storm costs 90 stamina.
        assertEquals(410, play.stamina(), 0.2);

        Play walled = Play.as("water");
        // Stone at (0, 65, 3) blocks the ray at eye height, so the drowned behind it is not hit.
        walled.run("setblock 0 65 3 stone; spawn drowned 0.5 64 6.5; tap z");
        assertEquals(20, walled.only(Drowned.class).getHealth(), 1e-6);
    }

    @Test
    void underwaterEffectsHealingAndMiningSpeed() {
        Play play = Play.as("water");
        // Water at feet and head keeps the player submerged; after 20 ticks the passives apply and
        // health rises from 10 to 12.
        play.run("setblock ~ 64 ~ water; setblock ~ 65 ~ water; health 10; tick 20");
        assertTrue(play.player().getActiveEffectsMap().keySet().containsAll(
                List.of(MobEffects.WATER_BREATHING, MobEffects.DOLPHINS_GRACE, MobEffects.NIGHT_VISION)));
        assertEquals(12, play.player().getHealth(), 1e-6);

        // In vanilla Minecraft, mining underwater without Aqua Affinity is divided by 5, and again
        // by 5 off the ground, so a fire player gets 1/25 while a water player keeps the full 1.0.
        assertEquals(1.0f, mineInMidWater(play), 1e-6);
        assertEquals(1.0f / 25, mineInMidWater(Play.as("fire")), 1e-6);
    }

    /** The mining speed of a player afloat underwater, off the ground. */
    private static float mineInMidWater(Play play) {
        // Three water blocks stacked at y 69–71, with the player at 70.5 in the middle one, so
        // they float underwater off the ground.
        play.run("setblock 0 69 0 water; setblock 0 70 0 water; setblock 0 71 0 water; tp 0.5 70 0.5; tick");
        assertFalse(play.player().onGround());
        return play.player().getDestroySpeed(Blocks.STONE.defaultBlockState());
    }
}

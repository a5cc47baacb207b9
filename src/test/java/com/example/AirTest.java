/*
 * Tests for the air nation, each driving one player through console commands run by Play and then
 * checking velocities, stamina, health, console output and world state. Stamina lives in the
 * static map EasyMove.stamina keyed by player UUID, so tests write to it directly to set a
 * starting amount. Most velocities are measured with movedDuring, which needs the commands to run
 * exactly one tick of movement. Refusals are checked as messages in the output: cooldown, not
 * enough stamina, and air payloads sent by a fire player leaving stamina, health, mobs and
 * meditation untouched.
 */
package com.example;

import static com.example.Play.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

/** The air nation's leap, flight, tornado, push, dodge, fall immunity and meditation. */
class AirTest {
    /** One tick moves an entity by the velocity it had at the start of its move, so this is the velocity an ability set. */
    private static Vec3 movedDuring(Play play, Entity e, String commands) {
        // The difference equals the velocity only if the commands hold a single tick. With more
        // ticks it becomes the sum of several moves.
        Vec3 from = e.position();
        play.run(commands);
        return e.position().subtract(from);
    }

    @Test
    void leapThrowsAlongTheLookAndUpThenCoolsDown() {
        Play play = Play.as("air");
        // With yaw 90 and pitch -30 the look is (-cos30, sin30, 0). The expected move is 1.75
        // along the look plus 0.6 up: x ≈ -1.516, y = 0.875 + 0.6 = 1.475.
        Vec3 v = movedDuring(play, play.player(), "look 90 -30; press left.alt; tick; release left.alt");
        assertVec(-1.75 * Math.cos(Math.toRadians(30)), 1.75 * 0.5 + 0.6, 0, v);
        // From the starting 500, the leap costs about 15. The 0.2 tolerance absorbs the 0.125
        // regen of the tick.
        assertEquals(485, play.stamina(), 0.2);

        // Sixty ticks are enough to land, so the refusal below comes from the cooldown and not
        // from airtime.
        play.run("tick 60");
        assertTrue(play.player().onGround());
        assertTrue(play.run("tap left.alt").contains("Ability is on cooldown!"));
    }

    @Test
    void leapOnlyOncePerAirtime() {
        // A cooldown-free player is needed so that the second leap can fail only through the
        // once-per-airtime rule.
        Play play = Play.newWorld();
        play.run("join EXAMPLEplayer; tick"); // a case of the mod's name that skips cooldowns, used by no other test
        play.choose("air");
        play.run("tap left.alt; tick 2");
        Vec3 before = play.player().getDeltaMovement();
        // The tick moves the player by the velocity saved before the press, which shows the second
        // leap added nothing.
        assertVec(before.x, before.y, before.z, movedDuring(play, play.player(), "press left.alt; tick; release left.alt"));

        play.run("tick 60");
        assertTrue(play.player().onGround());
        // Once landed, leaping works again. The starting look points along +z, giving 1.75 along z
        // and 0.6 up.
        assertVec(0, 0.6, 1.75, movedDuring(play, play.player(), "press left.alt; tick; release left.alt"));
    }

    @Test
    void flightFollowsTheLookWhileJumpIsHeldAndStopsOnReleaseAndLanding() throws InterruptedException {
        Play play = Play.as("air");
        // The leap gets the player airborne, and "tap space; press space" is the double tap that
        // starts flight while space stays held.
        play.run("tap left.alt; tap space; press space");
        double stamina = play.stamina();
        // A flight tick sets 1.5 along the level look plus 0.1 up. It costs exactly 1.5 stamina
        // with no regen, hence the 1e-9 tolerance.
        assertVec(0, 0.1, 1.5, movedDuring(play, play.player(), "tick"));
        assertEquals(stamina - 1.5, play.stamina(), 1e-9);

        // Releasing space ends flight, so no flight packet goes out in the next two ticks.
        assertFalse(play.run("release space; tick 2").contains("emove:flight"));
        Thread.sleep(300); // long enough that the next press is no double tap
        assertFalse(play.run("press space; tick").contains("emove:flight"));

        // A fresh double tap while looking straight down (pitch 90) restarts flight and drives the
        // player into the ground.
        assertTrue(play.run("release space; tap space; look 0 90; press space; tick").contains("emove:flight"));
        // The loop is capped at 10 ticks, so a player who never lands fails the next assertion
        // instead of looping forever.
        for (int i = 0; i < 10 && !play.player().onGround(); i++) play.run("tick");
        assertTrue(play.player().onGround());
        // Still held, the jump key lifts the player again but flies no more.
        assertFalse(play.run("tick 3").contains("emove:flight"));
        play.run("release space; tick");
    }

    @Test
    void flightStopsWhenStaminaOrTheXpBarRunsOut() {
        Play play = Play.as("air");
        play.run("tap left.alt; tap space");
        EasyMove.stamina.put(play.player().getUUID(), 1.0);
        // The XP bar still shows the stamina before, so the client sends one more flight tick.
        Vec3 from = play.player().position();
        Vec3 before = play.player().getDeltaMovement();
        String out = play.run("press space; tick");
        assertTrue(out.contains("emove:flight"), out);
        // Stamina grows by one tick of air regen (1.0 + 0.125), so the server charged nothing for
        // the 1.5-cost flight it refused.
        assertEquals(1.0 + 2.5 / 20, play.stamina(), 1e-9);
        // The z move equals the earlier velocity, which shows no flight push was applied.
        assertEquals(before.z, play.player().getZ() - from.z, 1e-9);

        // Once the XP bar shows the low stamina, the client stops sending flight.
        assertFalse(play.run("tick 2").contains("emove:flight"));
        play.run("release space; tick 60");
    }

    @Test
    void tornadoPullsLiftsAndHurtsLivingThingsWithinTenBlocks() {
        Play play = Play.as("air");
        // One zombie is 3 blocks along +x, inside the 10-block radius, and one is 12 blocks away,
        // outside it.
        play.run("spawn zombie ~3 ~ ~; spawn zombie ~12 ~ ~");
        List<Zombie> zombies = play.all(Zombie.class);
        // The near zombie is pulled 0.8 toward the player, who is at lower x, and lifted by 2.0.
        assertVec(-0.8, 2.0, 0, movedDuring(play, zombies.get(0), "press mouse.middle; tick; release mouse.middle"));
        // The tornado deals 18 damage, taking 20 down to 2. The zombie outside range and the
        // caster keep full health.
        assertEquals(2, zombies.get(0).getHealth(), 1e-6);
        assertEquals(20, zombies.get(1).getHealth(), 1e-6);
        assertEquals(20, play.player().getHealth(), 1e-6);
        // The tornado costs about 120, so 100 stamina is too little below.
        assertEquals(380, play.stamina(), 0.2);

        Play poor = Play.as("air");
        EasyMove.stamina.put(poor.player().getUUID(), 100.0);
        poor.run("spawn zombie ~3 ~ ~");
        assertTrue(poor.run("tap mouse.middle").contains("Not enough stamina!"));
        assertEquals(20, poor.only(Zombie.class).getHealth(), 1e-6);
    }

    @Test
    void pushThrowsWhatIsInTheLookConeAndWithinFiveBlocks() {
        Play play = Play.as("air");
        // Zombies are placed 3 ahead along the look, 3 to the side (outside the cone) and 7 ahead
        // (past five blocks). The tick lets them settle before their velocity is saved.
        play.run("spawn zombie ~ ~ ~3; spawn zombie ~3 ~ ~; spawn zombie ~ ~ ~7; tick");
        List<Zombie> zombies = play.all(Zombie.class);
        Vec3 v = zombies.get(0).getDeltaMovement();
        double tilt = Math.toRadians(4);
        Vec3 moved = movedDuring(play, zombies.get(0), "press g; tick; release g");
        // The push adds 3.2 along the look tilted 4 degrees up: z gains 3.2·cos4 ≈ 3.192 and y
        // gains 3.2·sin4 ≈ 0.223.
        assertVec(v.x, v.y + 3.2 * Math.sin(tilt), v.z + 3.2 * Math.cos(tilt), moved);
        assertEquals(0, zombies.get(1).getDeltaMovement().z, 1e-9);
        assertEquals(0, zombies.get(2).getDeltaMovement().z, 1e-9);
        // The push costs 20.
        assertEquals(480, play.stamina(), 0.2);

        // Cloud particles appear within the 14 ticks after the push and none within the 5 ticks
        // after that.
        assertTrue(play.run("tick 14").contains("cloud"));
        assertFalse(play.run("tick 5").contains("cloud"));
    }

    /** A new player with those blocks set arms a dodge and is hit by a zombie. */
    private static Play dodge(String setblocks) {
        Play play = Play.as("air");
        // Callers end each setblock with ";" so it chains with the dodge key. An empty string
        // leaves both sides open.
        String out = play.run(setblocks + "tap x; hit zombie 3");
        assertTrue(out.contains("3.0 mob from zombie") && out.contains("damage cancelled"), out);
        assertEquals(20, play.player().getHealth(), 1e-6);
        return play;
    }

    @Test
    void dodgeCancelsTheNextHitAndFlingsToTheOpenSide() {
        // Stone one block up on -x and at foot level on +x blocks both sides, so the dodge throws
        // 1.5 straight up.
        assertVec(0, 1.5, 0, dodge("setblock ~-1.8 ~1 ~ stone; setblock ~1.8 ~ ~ stone;").player().getDeltaMovement());
        // With only -x blocked, the fling goes 1.8 toward +x and 0.5 up.
        assertVec(1.8, 0.5, 0, dodge("setblock ~-1.8 ~ ~ stone;").player().getDeltaMovement());
        Play play = dodge("");
        // With both sides open, -x is chosen.
        assertVec(-1.8, 0.5, 0, play.player().getDeltaMovement());
        // The dodge covers one hit only: the next 3-damage hit lands and takes health from 20 to
        // 17.
        assertTrue(play.run("hit zombie 3").contains("took 3.0 mob"));
        assertEquals(17, play.player().getHealth(), 1e-6);
        // The dodge costs about 60. The looser tolerance covers regen over the commands' ticks.
        assertEquals(440, play.stamina(), 0.5);
    }

    @Test
    void airAbilitiesRefuseOtherNations() {
        Play play = Play.as("fire");
        // The client sends these for air only; the server checks the nation again.
        for (CustomPacketPayload payload : List.of(new EasyMove.LeapPayload(), new EasyMove.FlightPayload(), new EasyMove.PushPayload(),
                new AirPayloads.AirTornadoPayload(), new AirPayloads.AirDodgePayload(), new EasyMove.MeditationPayload())) {
            // The payloads are sent straight from the client, skipping the client's own nation
            // check, so only the server check stands between them and the abilities.
            ClientPlayNetworking.send(payload);
        }
        // The zombie is placed where a push or tornado would reach it, and the hit checks that no
        // dodge is armed.
        String out = play.run("spawn zombie ~ ~ ~3; tick; hit zombie 3");
        assertFalse(out.contains("cooldown_sync"), out);
        assertEquals(500, play.stamina(), 1e-9);
        assertEquals(17, play.player().getHealth(), 1e-6);
        assertEquals(20, play.only(Zombie.class).getHealth(), 1e-6);
        // A zero horizontal velocity means neither a push nor a tornado pull reached the zombie.
        assertVec(0, 0, 0, play.only(Zombie.class).getDeltaMovement().horizontal());
        assertFalse(EasyMove.meditating.getOrDefault(play.player().getUUID(), false));
    }

    @Test
    void airTakesNoFallDamage() {
        Play play = Play.as("air");
        // Twenty blocks up with 60 ticks to fall means a landing hard enough to do damage for a
        // player of another nation.
        String out = play.run("tp ~ ~20 ~; tick 60");
        assertTrue(play.player().onGround());
        assertTrue(out.contains("fall damage cancelled"), out);
        assertEquals(20, play.player().getHealth(), 1e-6);
    }

    @Test
    void meditationSeatsHealsFeedsAndZoomsUntilToggledOff() {
        Play play = Play.as("air");
        // The tornado first drops stamina to about 380 so meditation's gain can be measured.
        // Health and food are lowered to leave room to heal and feed, and the teleport 3 up shows
        // the seat holds the player in the air.
        play.run("tap mouse.middle; health 10; food 10; tp ~ ~3 ~; tap right.alt");
        Entity seat = null;
        // The finally block toggles meditation off even when an assertion fails. It leaves the
        // static EasyMove.meditating entry false.
        try {
            double y = play.player().getY();
            double stamina = play.stamina();
            String out = play.run("tick 20");
            // Meditation adds 30 stamina per 20 ticks (1.5 a tick), 2.5 health and 2 food.
            assertEquals(stamina + 30, play.stamina(), 1e-6);
            assertEquals(12.5, play.player().getHealth(), 1e-6);
            assertEquals(12, play.player().getFoodData().getFoodLevel());
            assertTrue(out.contains("enchant") && out.contains("end_rod"), out);
            seat = play.player().getVehicle();
            assertNotNull(seat);
            assertFalse(seat instanceof LivingEntity);
            // Height and a zero fall distance stay unchanged, so the seat keeps the player where
            // they were teleported instead of letting them fall.
            assertEquals(y, play.player().getY(), 1e-9);
            assertEquals(0, play.player().fallDistance, 1e-9);
            assertEquals(Pose.SITTING, play.player().getPose());
            assertTrue(play.player().getActiveEffectsMap().get(MobEffects.BLINDNESS).isInfiniteDuration());
            assertEquals(CameraType.THIRD_PERSON_BACK, play.console.game().client.options.getCameraType());

            // Not while meditating: the client sends no leap, and the server ignores one sent anyway.
            assertFalse(play.run("tap left.alt").contains("emove:leap"));
            ClientPlayNetworking.send(new EasyMove.LeapPayload());
            // Sixty ticks give a delayed leap time to show up in the output.
            assertFalse(play.run("tick 60").contains("abilityKey=leap"));
            play.console.game().frame(); // 4 blocks behind, zoomed 2.2 times
            assertEquals(8.8, play.console.game().camera.getDistance(), 0.1);
        } finally {
            play.run("tap right.alt");
        }
        // Toggling off removes the seat entity, stands the player up, clears the infinite
        // blindness and returns to first person with no camera distance.
        assertNull(play.player().getVehicle());
        assertTrue(play.all(seat.getClass()).isEmpty());
        assertEquals(Pose.STANDING, play.player().getPose());
        assertFalse(play.player().getActiveEffectsMap().containsKey(MobEffects.BLINDNESS));
        play.console.game().frame();
        assertEquals(CameraType.FIRST_PERSON, play.console.game().client.options.getCameraType());
        assertEquals(0, play.console.game().camera.getDistance(), 1e-9);
    }
}

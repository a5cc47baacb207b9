/*
 * Turns key presses on the client into ability requests sent to the server, checked once per
 * client tick. The tick callback registered by init first ends flight when the player is on the
 * ground and runs the meditation camera zoom. It then calls the input handlers for the nation
 * named in clientNation, and finally freezes the player while meditating. Each handler compares a
 * key's state with its state on the previous tick, so a request goes out only on the press itself,
 * and the send time is stored in lastUsed. Handlers of different nations share one flag per key,
 * and rocket jump and air flight share the double-tap state; only one nation's set runs per tick.
 */
package com.example.client;

import com.example.AirPayloads;
import com.example.EarthPayloads;
import com.example.EasyMove;
import com.example.EasyMoveClient;
import com.example.FirePayloads;
import com.example.WaterPayloads;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MovementHandler {

    /**
     * Previous-tick key states, kept per physical binding rather than per ability: whichever
     * nation's handler reads that key updates the flag, so one press gives one send and holding
     * the key sends nothing more.
     */
    private static boolean abilityLeftAltWasDown = false;
    private static boolean abilityRightAltWasDown = false;
    private static boolean abilityMiddleClickWasDown = false;
    private static boolean abilityGWasDown = false;
    private static boolean abilityZWasDown = false;
    private static boolean abilityVWasDown = false;
    private static boolean abilityDodgeWasDown = false;

    /**
     * Set by a double-tap of jump while airborne in air mode; cleared on landing, on jump release,
     * when experience progress is 0.01 or below, or while meditating.
     */
    private static boolean isFlying = false;
    /**
     * Time in ms of the last fresh jump press, and whether jump was held last tick; both are
     * shared by the fire rocket jump and the air flight double-tap checks.
     */
    private static long lastSpaceTime = 0;
    private static boolean spaceDown = false;
    /**
     * Local copy of meditation, flipped on each meditate key press; it blocks every ability send
     * except meditate, drives the camera zoom and pins the player in place.
     */
    public static boolean clientMeditating = false;

    /**
     * Compared against "air", "fire", "water" and "earth" each tick; any other value, null
     * included, runs no ability handlers, though the meditation camera and freeze still apply.
     */
    public static String clientNation = null;

    // Cooldown tracking: ability key -> last use time in ms
    public static final Map<String, Long> lastUsed = new HashMap<>();
    /**
     * Meditation zoom factor: 1.0 means no zoom; while meditating it climbs 0.02 per tick up to
     * about 2.2, and it snaps back to 1.0 when meditation ends.
     */
    public static float astralZoomMultiplier = 1.0f;
    
    /**
     * Stores the wall-clock send time under the ability's key, replacing any earlier time, so
     * lastUsed keeps only the latest use.
     */
    private static void markUsed(String key) {
        lastUsed.put(key, System.currentTimeMillis());
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Skips ticks without a local player, since every handler reads the player or sends
            // play packets.
            if (client.player == null) return;
            
            Player p = client.player;

            // Reset flight when grounded
            if (p.onGround()) {
                // Runs before the handlers, so touching the ground always stops an air flight
                // stream.
                isFlying = false;
            }

            // Manage Meditation Camera
            if (clientMeditating) {
                // Transition zoom in
                if (astralZoomMultiplier == 1.0f) {
                    // An exact 1.0 means zoom has not started, so this runs only on the first
                    // meditating tick: the current view is saved and third person forced; after
                    // one 0.02 step the test fails, so the saved view is not overwritten.
                    preservedType = client.options.getCameraType();
                    client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                }
                // Example: from 1.0, steps of 0.02 take about 60 ticks to reach 2.2, after which
                // the value is no longer below 2.2 and stops growing.
                if (astralZoomMultiplier < 2.2f) {
                    astralZoomMultiplier += 0.02f; // adjust speed as desired
                }
            } else {
                // Transition zoom out
                if (astralZoomMultiplier > 1.0f) {
                    // Zoom out is instant, and the camera is restored only if a zoom had begun,
                    // which is also when a view was saved.
                    astralZoomMultiplier = 1.0f;
                    client.options.setCameraType(preservedType);
                }
            }

            // Read Nation Selection
            if ("air".equals(clientNation)) {
                handleLeapInput();
                handleAirFlightInput(client, p);
                handleAirTornadoInput();
                handlePushInput();
                handleMeditateInput();
                handleAirDodgeInput();
            } else if ("fire".equals(clientNation)) {
                handleFireballInput();
                handleRocketJumpInput(p); // Double Jump -> Rocket Jump
                handleFireAoE();
                handleLightningStrikeInput();
                handleCombustionBeamInput();
            } else if ("water".equals(clientNation)) {
                handleWaterLeapInput();
                handleHuntersStreamInput();
                handleWaterStunInput(client);
                handleWaterWallInput();
                handleWaterHealInput();
                handleIceShardStormInput();
            } else if ("earth".equals(clientNation)) {
                handleEarthDrillInput();
                handleCobbleWallInput();
                handleMeditateInput(); // Earth uses same meditate keybind
                handleBedrockAwakeningInput();
                handleSeismicSmashInput();
                handleEarthRageInput();
            }

            // Suspend physics visually
            if (clientMeditating) {
                // Runs after the handlers, so a meditate press this tick freezes the player at
                // once; velocity is zeroed every tick, so any motion gained between ticks is
                // discarded.
                p.setDeltaMovement(0.0, 0.0, 0.0);
                p.fallDistance = 0.0F; // block fall damage while meditating
            }
        });
    }

    /**
     * Press pattern used by every ability handler: a send happens only when the key is down now
     * and was up last tick, and is skipped while meditating; the flag updates even when skipped,
     * so a key held through meditation does not fire when meditation ends.
     */
    private static void handleFireballInput() {
        boolean down = EasyMoveClient.abilityLeftAlt.isDown();
        if (down && !abilityLeftAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new FirePayloads.FireballPayload());
                markUsed("fireball");
            }
        }
        abilityLeftAltWasDown = down;
    }

    /**
     * The gap is measured between fresh jump presses. Example: presses at 1000 and 1200 ms give
     * 200 < 250, so a rocket jump is sent if airborne; 1000 and 1300 give 300, so nothing is sent.
     * lastSpaceTime updates on every fresh press, so a third quick tap fires again.
     */
    private static void handleRocketJumpInput(Player p) {
        boolean jumpPressed = Minecraft.getInstance().options.keyJump.isDown();
        if (jumpPressed) {
            if (!spaceDown) {
                long now = System.currentTimeMillis();
                if (now - lastSpaceTime < 250) {
                    if (!p.onGround() && !clientMeditating) {
                        ClientPlayNetworking.send(new FirePayloads.RocketJumpPayload());
                        markUsed("rocket");
                    }
                }
                lastSpaceTime = now;
            }
        }
        spaceDown = jumpPressed;
    }
    
    private static void handleFireAoE() {
        boolean down = EasyMoveClient.abilityRightAlt.isDown(); // Fire AoE uses Right Alt
        if (down && !abilityRightAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new FirePayloads.FireAoEPayload());
                markUsed("storm_circle");
            }
        }
        abilityRightAltWasDown = down;
    }

    private static void handleLightningStrikeInput() {
        boolean down = EasyMoveClient.abilityG.isDown();
        if (down && !abilityGWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new FirePayloads.LightningStrikePayload());
                markUsed("lightning_strike");
            }
        }
        abilityGWasDown = down;
    }

    private static void handleCombustionBeamInput() {
        boolean down = EasyMoveClient.abilityZ.isDown();
        if (down && !abilityZWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new FirePayloads.CombustionBeamPayload());
                markUsed("combustion");
            }
        }
        abilityZWasDown = down;
    }

    private static void handleLeapInput() {
        boolean down = EasyMoveClient.abilityLeftAlt.isDown();
        if (down && !abilityLeftAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EasyMove.LeapPayload());
                markUsed("leap");
            }
        }
        abilityLeftAltWasDown = down;
    }

    /**
     * Same double-tap timing as rocket jump, but it only turns on isFlying; the flight payload
     * then goes out on every tick the jump key stays held, not just on the press.
     */
    private static void handleAirFlightInput(Minecraft client, Player p) {
        boolean jumpPressed = client.options.keyJump.isDown();

        if (jumpPressed) {
            if (!spaceDown) {
                long now = System.currentTimeMillis();
                if (now - lastSpaceTime < 250) {
                    if (!p.onGround() && !clientMeditating) {
                        isFlying = true;
                    }
                }
                lastSpaceTime = now;
            }
        }

        // If space is held and we are flying, send tick packet
        if (jumpPressed && isFlying && p.experienceProgress > 0.01F && !clientMeditating) {
            ClientPlayNetworking.send(new EasyMove.FlightPayload());
            markUsed("slow_fall");
        } else {
            isFlying = false;
        }

        spaceDown = jumpPressed;
    }

    private static void handleAirTornadoInput() {
        boolean down = EasyMoveClient.abilityMiddleClick.isDown();
        if (down && !abilityMiddleClickWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new AirPayloads.AirTornadoPayload());
                markUsed("tornado");
            }
        }
        abilityMiddleClickWasDown = down;
    }

    private static void handlePushInput() {
        boolean down = EasyMoveClient.abilityG.isDown();
        if (down && !abilityGWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EasyMove.PushPayload());
                markUsed("push");
            }
        }
        abilityGWasDown = down;
    }

    private static void handleWaterLeapInput() {
        boolean down = EasyMoveClient.abilityLeftAlt.isDown();
        if (down && !abilityLeftAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.WaterLeapPayload());
                markUsed("water_leap");
            }
        }
        abilityLeftAltWasDown = down;
    }

    private static void handleHuntersStreamInput() {
        boolean down = EasyMoveClient.abilityV.isDown();
        if (down && !abilityVWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.HuntersStreamPayload());
                markUsed("water_spike");
            }
        }
        abilityVWasDown = down;
    }

    private static void handleWaterStunInput(Minecraft client) {
        boolean down = EasyMoveClient.abilityRightAlt.isDown();
        if (down && !abilityRightAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.WaterStunPayload());
                markUsed("water_stun");
            }
        }
        abilityRightAltWasDown = down;
    }

    private static void handleWaterWallInput() {
        boolean down = EasyMoveClient.abilityMiddleClick.isDown();
        if (down && !abilityMiddleClickWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.WaterWallPayload());
                markUsed("ice_wall");
            }
        }
        abilityMiddleClickWasDown = down;
    }

    private static void handleWaterHealInput() {
        boolean down = EasyMoveClient.abilityG.isDown();
        if (down && !abilityGWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.WaterHealPayload());
                markUsed("water_heal");
            }
        }
        abilityGWasDown = down;
    }

    private static void handleIceShardStormInput() {
        boolean down = EasyMoveClient.abilityZ.isDown();
        if (down && !abilityZWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new WaterPayloads.IceShardStormPayload());
                markUsed("ice_storm");
            }
        }
        abilityZWasDown = down;
    }

    private static void handleEarthDrillInput() {
        boolean down = EasyMoveClient.abilityLeftAlt.isDown();
        if (down && !abilityLeftAltWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EarthPayloads.EarthDrillPayload());
                markUsed("earth_drill");
            }
        }
        abilityLeftAltWasDown = down;
    }

    private static void handleCobbleWallInput() {
        boolean down = EasyMoveClient.abilityMiddleClick.isDown();
        if (down && !abilityMiddleClickWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EarthPayloads.CobbleWallPayload());
                markUsed("earth_wall");
            }
        }
        abilityMiddleClickWasDown = down;
    }

    private static void handleBedrockAwakeningInput() {
        boolean down = EasyMoveClient.abilityG.isDown();
        if (down && !abilityGWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EarthPayloads.BedrockAwakeningPayload());
                markUsed("sinkhole");
            }
        }
        abilityGWasDown = down;
    }

    private static void handleSeismicSmashInput() {
        boolean down = EasyMoveClient.abilityZ.isDown();
        if (down && !abilityZWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new EarthPayloads.SeismicSmashPayload());
                markUsed("smash");
            }
        }
        abilityZWasDown = down;
    }

    private static void handleEarthRageInput() {
        boolean down = EasyMoveClient.abilityV.isDown();
        if (down && !abilityVWasDown) {
            if (!clientMeditating && "earth".equals(clientNation)) {
                ClientPlayNetworking.send(new EarthPayloads.EarthRagePayload());
                markUsed("earth_rage");
            }
        }
        abilityVWasDown = down;
    }

    private static void handleAirDodgeInput() {
        boolean down = EasyMoveClient.abilityDodge.isDown();
        if (down && !abilityDodgeWasDown) {
            if (!clientMeditating) {
                ClientPlayNetworking.send(new AirPayloads.AirDodgePayload());
                markUsed("air_dodge");
            }
        }
        abilityDodgeWasDown = down;
    }

    private static CameraType preservedType = CameraType.FIRST_PERSON;

    /**
     * Unlike the other handlers it ignores clientMeditating, so it can end meditation; it flips
     * the local flag before sending and records "meditate" both on entering and on leaving.
     */
    private static void handleMeditateInput() {
        boolean down = EasyMoveClient.abilityRightAlt.isDown(); // Meditate uses Right Alt
        if (down && !abilityRightAltWasDown) {
            clientMeditating = !clientMeditating;
            ClientPlayNetworking.send(new EasyMove.MeditationPayload());
            markUsed("meditate");
        }
        abilityRightAltWasDown = down;
    }
}

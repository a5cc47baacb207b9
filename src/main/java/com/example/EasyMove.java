/*
 * Runs a server-side elemental abilities mod. Each player picks one of four nations (air, fire,
 * water or earth), and the payload receivers here check each ability request against nation,
 * cooldown and stamina before they act. Short effects are applied on the spot. Longer ones are
 * stored in maps keyed by player or entity: barrages, storms, sinkholes, walls, push visuals and
 * stuns. One end-of-tick handler moves all of those records forward, regenerates stamina and shows
 * it on the experience bar, and applies each nation's passive bonuses. Two damage hooks add
 * immunities, the air dodge and extra sharp-weapon damage. Payload types are registered before any
 * receiver or send uses them.
 */
package com.example;

import com.example.item.RebirthStoneItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mod entry point. Every ability receiver, damage hook and the tick handler is registered once,
 * inside onInitialize. They all share the instance and static maps below rather than passing state
 * between one another.
 */
public class EasyMove implements ModInitializer {

      /**
       * Current stamina per player, from 0 to MAX. Every reader uses MAX as the default, so a
       * player with no entry counts as full. Because the field is public static, other classes can
       * reach it directly.
       */
      public static final HashMap<UUID, Double> stamina = new HashMap<>();
      /**
       * Meditation toggle per player, flipped by the meditation receiver. A missing entry reads as
       * false. While the flag is true, leap, water leap, hunters stream, push, air dodge and
       * flight refuse to start, and the tick loop pins the player in place.
       */
      public static final HashMap<UUID, Boolean> meditating = new HashMap<>();
      /**
       * In-memory copy of each player's stored nation, filled on join and on a first successful
       * choice. Every ability receiver gates on this map and not on storage, so a player with no
       * entry can use no ability.
       */
      public static final HashMap<UUID, String> nationCache = new HashMap<>();
      /**
       * Players launched into the air. The tick loop clears the mark on the first landing, except
       * for earth players (re-added every tick) and players with a smash still pending. On that
       * landing it also resets their fall distance.
       */
      public static final HashSet<UUID> fallImmune = new HashSet<>();

      /**
       * Last successful use of each ability, as wall-clock milliseconds, under keys of the form
       * "<uuid>_<ability>". Each ability therefore has its own cooldown for each player.
       */
      private final HashMap<String, Long> cooldowns = new HashMap<>();
      /**
       * Air players who have already leapt since they last touched the ground. The leap receiver
       * refuses while a player is in this set, and the tick loop removes them on landing, which
       * allows one leap per airborne stretch.
       */
      private final HashSet<UUID> hasLeaptThisAir = new HashSet<>();
      /**
       * Air players flying this tick. Each flight payload adds the player, and the tick loop
       * removes them on every even server tick. Flight therefore lasts only while the client keeps
       * sending payloads, and idle stamina regen is skipped while a player is in the set.
       */
      private final HashSet<UUID> activeFlying = new HashSet<>();
      /**
       * The seat entity each meditating player rides. startMeditationSeat replaces it and
       * stopMeditationSeat discards it.
       */
      private final HashMap<UUID, Entity> meditationSeats = new HashMap<>();
      /**
       * Seats spawned but not yet mounted. The first block of the tick handler mounts them on the
       * next server tick and empties the map.
       */
      private final HashMap<UUID, Entity> pendingMounts = new HashMap<>();
      /**
       * Each player's onGround value from the previous tick, used to spot landings. A missing
       * entry reads as true, so the first tick a player is seen never counts as a landing.
       */
      private final HashMap<UUID, Boolean> wasOnGround = new HashMap<>();

      /**
       * Shots left in each fire player's fireball barrage. The entry is removed when it reaches
       * zero, so its presence means a barrage is running.
       */
      private final HashMap<UUID, Integer> fireballQueue = new HashMap<>();
      /**
       * Ticks to wait before the next fireball. It is set to 10 after each shot, and a shot fires
       * only once the timer reads zero, so shots land 11 ticks apart.
       */
      private final HashMap<UUID, Integer> fireballTickTimer = new HashMap<>();

      /**
       * Arrows left in each water player's hunters stream barrage. processElementalBarrage drives
       * it the same way the fireball queue is driven.
       */
      private final HashMap<UUID, Integer> waterSpikeQueue = new HashMap<>();
      /**
       * Countdown before the next water arrow, with the same 11-tick spacing as the fireball
       * timer.
       */
      private final HashMap<UUID, Integer> waterSpikeTickTimer = new HashMap<>();
      /**
       * Earth players launched by seismic smash whose ground impact has not fired yet. While a
       * player is here, the smash receiver refuses a new cast and landing does not clear their
       * fall mark.
       */
      private final HashSet<UUID> pendingSmash = new HashSet<>();

      /**
       * Spawned ability projectiles, each mapped to an element tag that picks its per-tick
       * handling. Lookup is by object identity, so equals and hashCode on the entity play no part.
       */
      private final IdentityHashMap<Entity, String> elementalProjectiles = new IdentityHashMap<>();
      /**
       * Earth players whose drill is toggled on. The tick loop drains 2 stamina per tick from each
       * of them and breaks blocks ahead of them.
       */
      private final HashSet<UUID> earthDrillActive = new HashSet<>();

      /**
       * Remaining ticks of a bubble trail per player. The tick loop counts each entry down,
       * spawning bubbles, and removes it at zero.
       */
      private final HashMap<UUID, Integer> waterPhaseLeapTicks = new HashMap<>();
      /**
       * Stunned entity UUID mapped to the ticks of stun visuals left. Water stun sets it to 100,
       * and the tick loop counts it down across all levels.
       */
      private final HashMap<UUID, Integer> waterStunnedEntities = new HashMap<>();

      /**
       * Earth victims currently taking the extra sharp-weapon damage. The nested hurt call
       * re-enters the after-damage hook, and this set stops it from adding a second bonus.
       */
      private final HashSet<UUID> earthBonusGuard = new HashSet<>();

      /**
       * Air players with a dodge armed. The next damage that is not fall damage consumes the
       * dodge. Nothing else in this class removes a player from the set.
       */
      private final HashSet<UUID> airDodgeActive = new HashSet<>();

      /**
       * Open sinkhole per earth caster. The receiver refuses a new cast while an entry exists, and
       * the tick loop removes the entry only after the pit has been refilled.
       */
      private final HashMap<UUID, SinkholeData> activeSinkholes = new HashMap<>();
      /**
       * Active storm circle per fire caster. A new cast overwrites the previous record, which ends
       * the older storm early.
       */
      private final HashMap<UUID, StormCircleData> activeStorms = new HashMap<>();

      /**
       * Progress of one sinkhole, which is dug in 3x3 layers, one layer every third tick. It also
       * holds what the refill needs.
       */
      private static class SinkholeData {
            /**
             * The surface block at the top of the pit's middle column. Layer d is dug around
             * center.below(d).
             */
            BlockPos center;
            /**
             * Number of layers removed so far, from 0 to 8. Once it reaches 8 the pit stops
             * digging and waits until it can be refilled.
             */
            int layersDug     = 0;
            /**
             * Ticks to wait before the next layer. It is set to 2 after each layer and counted
             * down once per tick, which gives a layer every third tick.
             */
            int tickDelay     = 0;
            /**
             * Positions removed in each layer, in dig order. The refill takes entries from the
             * end, so the deepest layer is filled first.
             */
            LinkedList<List<BlockPos>> dugLayers = new LinkedList<>();
            /**
             * The block at center when the sinkhole was cast. The refill places this block, or
             * dirt if it was air.
             */
            BlockState savedState;
      }

      /**
       * A storm fixed at the caster's cast position and level. Bolts keep landing there even if
       * the caster moves or changes dimension.
       */
      private static class StormCircleData {
            double cx, cy, cz;
            /**
             * Starts at 100 and drops by one each tick. With a bolt on every third tick, that
             * allows 33 bolt attempts (ticks 3, 6 and so on up to 99).
             */
            int ticksRemaining;
            /**
             * Counts ticks since the last bolt. It is reset to 0 when a bolt is attempted.
             */
            int ticksSinceLastZap;
            /**
             * The level captured at cast time, used for every random position, heightmap lookup,
             * bolt and damage query.
             */
            ServerLevel level;
      }

      /**
       * Players whose current wall is blue ice. For their walls the tick loop uses shatter rules
       * (any missing ice or any projectile destroys the wall) instead of counting hits.
       */
      private final HashSet<UUID> iceWallOwners = new HashSet<>();

      /**
       * Returns true and starts the cooldown if enough wall-clock time has passed since the last
       * success for this player and ability. Otherwise it sends a chat message and returns false.
       * For example, with a 3000 ms cooldown last used at 10,000, a call at 12,500 is refused
       * (2,500 < 3,000) and one at 13,000 passes.
       */
      private boolean checkAndApplyCooldown(ServerPlayer p, String ability, long ms) {
            // Players that pass hasInfiniteStamina skip cooldowns entirely. Nothing is recorded
            // for them and no sync payload is sent.
            if (hasInfiniteStamina(p)) return true;
            String key = p.getUUID() + "_" + ability;
            long now = System.currentTimeMillis();
            // A missing key reads as 0, so the first use always passes, because now minus 0 is far
            // larger than any cooldown here.
            long last = cooldowns.getOrDefault(key, 0L);
            if (now - last < ms) {
                  p.sendSystemMessage(Component.literal("Ability is on cooldown!"));
                  return false;
            }
            // Only successful uses are recorded, so a refused attempt does not push the cooldown
            // further out.
            cooldowns.put(key, now);
            // Sends the ability name and the cooldown length to the client. Receivers that later
            // undo a use, such as lightning strike, remove the key here without sending a second
            // payload.
            ServerPlayNetworking.send(p, new NationPayloads.CooldownSyncPayload(ability, ms));
            return true;
      }

      /**
       * True only when the player's profile name equals one fixed name, ignoring case.
       * consumeStamina, checkAndApplyCooldown, the flight receiver and the drill drain all consult
       * it.
       */
      private boolean hasInfiniteStamina(ServerPlayer p) {
            return p.getGameProfile().name().equalsIgnoreCase("exampleplayer");
      }

      /**
       * Deducts stamina and returns true if the player has at least the amount; otherwise it
       * messages the player and changes nothing. An exact match passes and leaves 0. For example,
       * spending 100 with 150 leaves 50, while spending 100 with 99.9 is refused.
       */
      private boolean consumeStamina(ServerPlayer p, double amount) {
            if (hasInfiniteStamina(p)) return true;
            UUID id = p.getUUID();
            // A player with no entry is treated as having MAX.
            double s = stamina.getOrDefault(id, MAX);
            if (s < amount) {
                  p.sendSystemMessage(Component.literal("Not enough stamina!"));
                  return false;
            }
            stamina.put(id, s - amount);
            return true;
      }

      /**
       * Upper limit for stamina, the value a missing entry reads as, and the divisor that turns
       * stamina into the experience bar fraction.
       */
      private static final double MAX = 500.0;
      /**
       * Assigned during onInitialize, so it is null before the mod initialises.
       */
      public static Item REBIRTH_STONE;

      @Override
      public void onInitialize() {
            // Client-to-server payload types, each registered with the codec that reads it. A
            // receiver can only be registered for a type registered here.
            PayloadTypeRegistry.serverboundPlay().register(LeapPayload.TYPE, LeapPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.WaterSpikePayload.TYPE, WaterPayloads.WaterSpikePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.WaterStunPayload.TYPE,  WaterPayloads.WaterStunPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.HuntersStreamPayload.TYPE, WaterPayloads.HuntersStreamPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.WaterHealPayload.TYPE,  WaterPayloads.WaterHealPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.IceShardStormPayload.TYPE, WaterPayloads.IceShardStormPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.WaterWallPayload.TYPE, WaterPayloads.WaterWallPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(EarthPayloads.EarthRagePayload.TYPE,      EarthPayloads.EarthRagePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(EarthPayloads.CobbleWallPayload.TYPE,     EarthPayloads.CobbleWallPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(EarthPayloads.BedrockAwakeningPayload.TYPE, EarthPayloads.BedrockAwakeningPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(EarthPayloads.EarthDrillPayload.TYPE,     EarthPayloads.EarthDrillPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(EarthPayloads.SeismicSmashPayload.TYPE,   EarthPayloads.SeismicSmashPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(PushPayload.TYPE,       PushPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FlightPayload.TYPE,     FlightPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(MeditationPayload.TYPE, MeditationPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(VoidBurstPayload.TYPE,  VoidBurstPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(AirPayloads.AirTornadoPayload.TYPE, AirPayloads.AirTornadoPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(AirPayloads.AirDodgePayload.TYPE,   AirPayloads.AirDodgePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WaterPayloads.WaterLeapPayload.TYPE, WaterPayloads.WaterLeapPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(FirePayloads.CombustionBeamPayload.TYPE, FirePayloads.CombustionBeamPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FirePayloads.FireballPayload.TYPE,       FirePayloads.FireballPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FirePayloads.RocketJumpPayload.TYPE,     FirePayloads.RocketJumpPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FirePayloads.FireAoEPayload.TYPE,        FirePayloads.FireAoEPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FirePayloads.LightningStrikePayload.TYPE, FirePayloads.LightningStrikePayload.CODEC);

            // Registers the item under the emove namespace. The same identifier is used for both
            // the registry entry and the resource key stored in the item properties, so the two
            // agree.
            REBIRTH_STONE = Registry.register(
                        BuiltInRegistries.ITEM,
                        Identifier.fromNamespaceAndPath("emove", "rebirth_stone"),
                        new RebirthStoneItem(new Item.Properties().setId(
                                    ResourceKey.create(BuiltInRegistries.ITEM.key(), Identifier.fromNamespaceAndPath("emove", "rebirth_stone"))
                        ))
            );

            // The one client-to-server payload that carries data (the nation name), plus three
            // server-to-client payloads that this class sends: the nation selection prompt, the
            // nation sync and the cooldown sync.
            PayloadTypeRegistry.serverboundPlay().register(NationPayloads.ChooseNationPayload.TYPE, NationPayloads.ChooseNationPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(NationPayloads.OpenNationGuiPayload.TYPE, NationPayloads.OpenNationGuiPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(NationPayloads.SyncNationPayload.TYPE,    NationPayloads.SyncNationPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(NationPayloads.CooldownSyncPayload.TYPE, NationPayloads.CooldownSyncPayload.CODEC);

            // On join, restores the player's stored nation into the cache and tells the client. If
            // none is stored, it sends OpenNationGuiPayload so the player can choose one.
            ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
                  ServerPlayer p = handler.getPlayer();
                  UUID id = p.getUUID();
                  String existing = NationState.getNation(server, id);
                  if (existing != null) {
                        nationCache.put(id, existing);
                        ServerPlayNetworking.send(p, new NationPayloads.SyncNationPayload(existing));
                  } else {
                        ServerPlayNetworking.send(p, new NationPayloads.OpenNationGuiPayload());
                  }
            });

            // A nation can be set only once. The request is ignored without any reply if a nation
            // is already stored or if the requested value is not one of the four accepted strings.
            ServerPlayNetworking.registerGlobalReceiver(NationPayloads.ChooseNationPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (NationState.getNation(p.level().getServer(), id) == null) {
                        String nation = payload.nation();
                        if (nation.equals("air") || nation.equals("fire") || nation.equals("water") || nation.equals("earth")) {
                              NationState.setNation(p.level().getServer(), id, nation);
                              nationCache.put(id, nation);
                              ServerPlayNetworking.send(p, new NationPayloads.SyncNationPayload(nation));
                        }
                  }
            });

            // Fire barrage: queues 5 fireballs for 100 stamina in total, and the tick loop fires
            // them 11 ticks apart. A new barrage is queued only when none is running.
            ServerPlayNetworking.registerGlobalReceiver(FirePayloads.FireballPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"fire".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "fireball", 3000)) return;
                  // A queue of zero or a missing entry means no barrage is running. A press during
                  // a running barrage queues nothing.
                  if (fireballQueue.getOrDefault(p.getUUID(), 0) <= 0) {
                        if (consumeStamina(p, 100)) {
                              fireballQueue.put(p.getUUID(), 5);
                              fireballTickTimer.put(p.getUUID(), 0);
                        }
                  }
            });

            // Fire rocket jump: launches the player almost straight up with a slight lean toward
            // the way they face, and marks them fall-immune until they land.
            ServerPlayNetworking.registerGlobalReceiver(FirePayloads.RocketJumpPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"fire".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "rocket", 3000)) return;
                  if (!consumeStamina(p, 30)) return;

                  float yaw = p.getYRot();

                  double radYaw = Math.toRadians(yaw);
                  // A 7 degree tilt splits the 2.6 power into about 2.58 upward (2.6 times cos 7)
                  // and about 0.32 horizontal (2.6 times sin 7).
                  double tiltRad = Math.toRadians(7.0);
                  double horizontalComponent = Math.sin(tiltRad);
                  double verticalComponent = Math.cos(tiltRad);

                  double power = 2.6;
                  // The horizontal part follows yaw only, ignoring pitch. At yaw 0 the player
                  // faces +z, so x is 0 and z is about +0.32. At yaw 90, x is about -0.32 and z is
                  // 0.
                  double x = -Math.sin(radYaw) * horizontalComponent * power;
                  double z = Math.cos(radYaw) * horizontalComponent * power;
                  double y = verticalComponent * power;

                  // The velocity replaces the current motion instead of adding to it. Setting
                  // hurtMarked makes the server push the new motion to the client.
                  p.setDeltaMovement(x, y, z);
                  p.fallDistance = 0f;
                  p.hurtMarked = true;
                  fallImmune.add(p.getUUID());

                  p.level().sendParticles(ParticleTypes.FLAME, p.getX(), p.getY(), p.getZ(), 40, 0.5, 0.5, 0.5, 0.1);
            });

            // Fire storm circle. The receiver only records the storm and plays the opening
            // effects; the tick loop fires the bolts. The 12 s cooldown is longer than the 5 s
            // storm.
            ServerPlayNetworking.registerGlobalReceiver(FirePayloads.FireAoEPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"fire".equals(nationCache.get(id))) return;
                  if (!checkAndApplyCooldown(p, "storm_circle", 12000)) return;
                  if (!consumeStamina(p, 300)) return;

                  // Register the active storm zone; the tick loop fires its bolts
                  StormCircleData sc = new StormCircleData();
                  sc.cx = p.getX();
                  sc.cy = p.getY();
                  sc.cz = p.getZ();
                  // 100 ticks with one bolt every third tick gives 33 bolt attempts.
                  sc.ticksRemaining = 100;   // 5 seconds at 20tps
                  sc.ticksSinceLastZap = 0;
                  // Captured now, so the storm stays in the level where it was cast.
                  sc.level = p.level();
                  activeStorms.put(id, sc);

                  // One announcement sound and burst at the start
                  sc.level.playSound(null, p.blockPosition(),
                        SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 2.0f, 0.7f);
                  sc.level.sendParticles(ParticleTypes.EXPLOSION,
                        sc.cx, sc.cy + 1.0, sc.cz, 5, 1.0, 0.5, 1.0, 0.0);
            });

            // Fire lightning strike: finds the first living entity other than the caster along the
            // look ray, then strikes it with a visual-only bolt plus direct damage.
            ServerPlayNetworking.registerGlobalReceiver(FirePayloads.LightningStrikePayload.TYPE, (payload, ctx) -> {
            ServerPlayer p = ctx.player();
            if (!"fire".equals(nationCache.get(p.getUUID()))) return;
            if (!checkAndApplyCooldown(p, "lightning_strike", 20000)) return;

            ServerLevel level = p.level();
            Vec3 look = p.getLookAngle().normalize();
            LivingEntity struck = null;
            BlockPos strikePos = null;

            // Ray-cast up to 15 blocks forward, checking a 3-block tall slice so
            // an entity at any standing height in front of you is caught
            outer:
            for (int i = 1; i <= 15; i++) {
                  // Steps one block at a time from the eyes. Step i is i blocks out, up to 15.
                  Vec3 tip = p.getEyePosition().add(look.scale(i));
                  for (int dy = -1; dy <= 1; dy++) {
                        // Three 1.5-block boxes centred one block below, at, and one block above
                        // the ray point.
                        AABB box = AABB.ofSize(tip.add(0, dy, 0), 1.5, 1.5, 1.5);
                        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
                              // The first entity found that is not the caster ends every loop at
                              // once, so entities further along the ray are never hit.
                              if (e != p) { struck = e; strikePos = e.blockPosition(); break outer; }
                        }
                  }
                  // The block is checked after the entities at the same step. An entity in the
                  // cell where the ray meets a wall can still be hit. Air and fluids do not stop
                  // the ray.
                  BlockState bs = level.getBlockState(BlockPos.containing(tip));
                  if (!bs.isAir() && bs.getFluidState().isEmpty()) break;
            }

            if (struck == null) {
                  p.sendSystemMessage(Component.literal("No target in range."));
                  // Deleting the cooldown key lets the next attempt pass the cooldown check at
                  // once, so a miss costs neither cooldown nor stamina.
                  cooldowns.remove(p.getUUID() + "_lightning_strike");
                  return;
            }
            // Stamina is charged only after a target is found. If the charge fails, the cooldown
            // started above stays in place.
            if (!consumeStamina(p, 180)) return;

            // The bolt is visual only, so all damage comes from the direct hurt below: 8 damage
            // plus 100 ticks of fire on that one target. It is centred on the target's block.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, ex -> {}, strikePos, EntitySpawnReason.TRIGGERED, false, false);
            if (bolt != null) {
                  bolt.setPos(strikePos.getX() + 0.5, strikePos.getY(), strikePos.getZ() + 0.5);
                  bolt.setVisualOnly(true);
                  level.addFreshEntity(bolt);
            }
            struck.hurt(level.damageSources().lightningBolt(), 8.0f);
            struck.setRemainingFireTicks(100);
            level.playSound(null, strikePos, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 2.0f, 1.0f);
            level.sendParticles(ParticleTypes.EXPLOSION, strikePos.getX() + 0.5, strikePos.getY() + 1, strikePos.getZ() + 0.5, 3, 0.2, 0.5, 0.2, 0.0);
      });

            // Fire combustion beam: marches up to 40 blocks along the view, sets fire to and
            // damages everything in the first step that holds an entity, then explodes at the
            // point where it stopped.
            ServerPlayNetworking.registerGlobalReceiver(FirePayloads.CombustionBeamPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"fire".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "combustion", 7000)) return;
                  if (!consumeStamina(p, 90)) return;

                  ServerLevel level = p.level();
                  Vec3 eye = p.getEyePosition();
                  Vec3 look = p.getViewVector(1.0F);
                  Vec3 endPos = eye;

                  level.playSound(null, p.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.0f, 0.5f);

                  // Each iteration moves one block further along the view vector and shows flame
                  // and smoke there before testing for blocks and entities.
                  for (int i = 1; i <= 40; i++) {
                        endPos = eye.add(look.scale(i));
                        level.sendParticles(ParticleTypes.FLAME, endPos.x, endPos.y, endPos.z, 3, 0.1, 0.1, 0.1, 0.05);
                        level.sendParticles(ParticleTypes.SMOKE, endPos.x, endPos.y, endPos.z, 1, 0, 0, 0, 0.0);

                        BlockState state = level.getBlockState(BlockPos.containing(endPos));
                        // A solid, non-fluid block ends the beam before any entity is tested at
                        // that step. endPos is then inside that block, so the explosion is centred
                        // there.
                        if (!state.isAir() && state.getFluidState().isEmpty()) break;

                        boolean hitEntity = false;
                        // Every living entity except the caster inside this step's 1.5-block box
                        // takes 8 fire damage and 100 fire ticks. The beam stops after the first
                        // step that hit anything.
                        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(endPos, 1.5, 1.5, 1.5))) {
                              if (e != p) {
                                    e.hurt(level.damageSources().inFire(), 8.0f);
                                    e.setRemainingFireTicks(100);
                                    hitEntity = true;
                              }
                        }
                        if (hitEntity) break;
                  }

                  // The explosion always happens. It is at the blocking block, at the step with a
                  // hit, or 40 blocks out if nothing was met. The caster is passed as its source,
                  // and the BLOCK interaction lets it affect terrain.
                  level.explode(p, endPos.x, endPos.y, endPos.z, 3.0f, false, Level.ExplosionInteraction.BLOCK);
                  level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, endPos.x, endPos.y, endPos.z, 1, 0, 0, 0, 0.0);
            });

            // Air leap. Checks run in order: nation, meditation, whether the player already leapt
            // this airborne stretch, cooldown, then 15 stamina. The once-per-air mark is set only
            // after the stamina charge succeeds.
            ServerPlayNetworking.registerGlobalReceiver(LeapPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"air".equals(nationCache.get(p.getUUID()))) return;
                  if (Boolean.TRUE.equals(meditating.get(p.getUUID()))) return;
                  if (hasLeaptThisAir.contains(p.getUUID())) return;
                  if (!checkAndApplyCooldown(p, "leap", 3000)) return;

                  if (consumeStamina(p, 15)) {
                        hasLeaptThisAir.add(p.getUUID());
                        performLeapPhysics(p);
                  }
            });

            // Water hunters stream: queues 5 invisible, gravity-free arrows for 100 stamina in
            // total. processElementalBarrage fires them from the tick loop, tagged "water".
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.HuntersStreamPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"water".equals(nationCache.get(p.getUUID()))) return;
                  if (Boolean.TRUE.equals(meditating.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "water_spike", 3000)) return;

                  if (waterSpikeQueue.getOrDefault(p.getUUID(), 0) <= 0) {
                        if (consumeStamina(p, 100)) {
                              waterSpikeQueue.put(p.getUUID(), 5);
                              waterSpikeTickTimer.put(p.getUUID(), 0);
                        }
                  }
            });

            // Water leap: the same launch as the air leap but with no once-per-air limit, plus 60
            // ticks of hidden invisibility and a splash.
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.WaterLeapPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"water".equals(nationCache.get(p.getUUID()))) return;
                  if (Boolean.TRUE.equals(meditating.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "water_leap", 3000)) return;
                  if (consumeStamina(p, 60)) {
                        performLeapPhysics(p);
                        p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, false));
                        p.level().sendParticles(ParticleTypes.SPLASH, p.getX(), p.getY(), p.getZ(), 20, 0.5, 0.2, 0.5, 0.1);
                        p.level().playSound(null, p.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.8f, 1.2f);
                  }
            });

            // Earth drill toggle. A press while the drill is active turns it off and removes
            // Speed. Otherwise it reads the stamina map directly and needs strictly more than 10
            // to switch the drill on.
            ServerPlayNetworking.registerGlobalReceiver(EarthPayloads.EarthDrillPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"earth".equals(nationCache.get(id))) return;
                  if (earthDrillActive.contains(id)) {
                        earthDrillActive.remove(id);
                        p.removeEffect(MobEffects.SPEED);
                  } else {
                        double s = stamina.getOrDefault(id, MAX);
                        // Paying 10 with exactly 10 is refused here, unlike consumeStamina. This
                        // path does not consult hasInfiniteStamina.
                        if (s > 10) { stamina.put(id, s - 10); earthDrillActive.add(id); }
                  }
            });

            // Earth seismic smash: throws the player upward and leaves the impact to the tick
            // loop, which fires it once they are on the ground again.
            ServerPlayNetworking.registerGlobalReceiver(EarthPayloads.SeismicSmashPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"earth".equals(nationCache.get(id)) || pendingSmash.contains(id)) return;
                  if (!checkAndApplyCooldown(p, "smash", 6000)) return;

                  if (consumeStamina(p, 150)) {
                        pendingSmash.add(id);
                        fallImmune.add(id);
                        // Keeps the current horizontal motion and sets vertical speed to 2.0. The
                        // player is added to pendingSmash before the jump, so they keep fall
                        // immunity through the landing.
                        p.setDeltaMovement(p.getDeltaMovement().x, 2.0D, p.getDeltaMovement().z);
                        p.hurtMarked = true;
                        p.level().sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.getX(), p.getY(), p.getZ(), 20, 0.5, 0.0, 0.5, 0.05);
                        p.level().playSound(null, p.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.5f, 0.5f);
                  }
            });

            // Earth void burst: a dash along the look direction at 1.5 times speed with a small
            // 0.1 lift. For example, looking level along +z gives a velocity of (0, 0.1, 1.5).
            ServerPlayNetworking.registerGlobalReceiver(VoidBurstPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"earth".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "void_burst", 3000)) return;
                  if (consumeStamina(p, 80)) {
                        Vec3 look = p.getLookAngle();
                        p.setDeltaMovement(look.x * 1.5, look.y * 1.5 + 0.1D, look.z * 1.5);
                        p.fallDistance = 0f;
                        p.hurtMarked = true;
                        // A 2-tick Speed III, applied silently, alongside the dash.
                        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 2, 2, false, false, false));
                  }
            });

            // Air push: shoves every entity in a forward cone within 5 blocks along a nearly flat
            // arc, then records visuals for the tick loop to play.
            ServerPlayNetworking.registerGlobalReceiver(PushPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"air".equals(nationCache.get(p.getUUID()))) return;
                  if (Boolean.TRUE.equals(meditating.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "push", 3000)) return;
                  if (!consumeStamina(p, 20)) return;

                  ServerLevel level = p.level();

                  // Compute exact push direction — slight upward arc, same direction entities get launched
                  Vec3 look = p.getLookAngle().normalize();
                  // The visual origin is at the caster's mid-height.
                  Vec3 origin = p.position().add(0, p.getBbHeight() * 0.5, 0);

                  // Flattens the look direction onto the ground plane. The 0.0001 floor avoids
                  // division by zero when looking straight up or down; in that case the horizontal
                  // part is near zero and the push is close to straight up.
                  double horizLen = Math.sqrt(look.x * look.x + look.z * look.z);
                  if (horizLen < 0.0001) horizLen = 0.0001;
                  double tiltRad = Math.toRadians(4.0);
                  Vec3 horizDir = new Vec3(look.x / horizLen, 0, look.z / horizLen);
                  // Tilts the flat direction up by 4 degrees. Looking along +x gives about (0.998,
                  // 0.070, 0), which is then normalised.
                  Vec3 pushDir = new Vec3(
                        horizDir.x * Math.cos(tiltRad),
                        Math.sin(tiltRad),
                        horizDir.z * Math.cos(tiltRad)
                  ).normalize();

                  // Apply knockback immediately
                  List<UUID> hitTargets = new ArrayList<>();
                  // Searches the caster's box grown by 5 blocks in every direction, excluding the
                  // caster. Both living and non-living entities qualify.
                  for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(5.0))) {
                        if (e == p) continue;
                        Vec3 dir = e.position().subtract(p.position());
                        // An entity at exactly the caster's position has no direction and is
                        // skipped.
                        if (dir.lengthSqr() == 0) continue;
                        dir = dir.normalize();
                        // Keeps only entities within about 30 degrees of the full 3D look vector,
                        // since 0.866 is cos 30. Pitch therefore matters for the cone even though
                        // the push itself is almost flat.
                        if (dir.dot(look) < 0.866) continue;

                        // Adds 3.2 times the push direction to whatever motion the entity already
                        // has, instead of replacing it.
                        e.setDeltaMovement(e.getDeltaMovement().add(pushDir.scale(3.2)));
                        e.hurtMarked = true;
                        hitTargets.add(e.getUUID());
                        level.playSound(null, e.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.6f, 1.1f);
                  }
                  level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0f, 1.4f);

                  // Store data for tick-based VFX
                  PushVfxData vfx = new PushVfxData();
                  vfx.origin = origin;
                  vfx.pushDir = pushDir;
                  vfx.targets = hitTargets;
                  // A new push overwrites any record still playing for this caster, which restarts
                  // the animation.
                  activePushVfx.put(p.getUUID(), vfx);
            });

            // Air tornado: a spiral of cloud particles, then every living entity within 10 blocks
            // is pulled toward the caster, thrown up and damaged.
            ServerPlayNetworking.registerGlobalReceiver(AirPayloads.AirTornadoPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"air".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "tornado", 6000)) return;
                  if (!consumeStamina(p, 120)) return;

                  ServerLevel level = p.level();
                  level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 1.5f, 0.5f);
                  level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 1.8f);

                  for (int i = 0; i < 100; i++) {
                        // 100 points at 45 degree steps. The radius grows from 1.0 to 8.92 blocks
                        // and the height from 0 to 19.8, so the cloud widens as it climbs.
                        double angle = i * Math.PI / 4;
                        double radius = 1.0 + (i * 0.08);
                        double yOffset = i * 0.2;
                        level.sendParticles(ParticleTypes.CLOUD,
                              p.getX() + Math.cos(angle) * radius,
                              p.getY() + yOffset,
                              p.getZ() + Math.sin(angle) * radius, 3, 0.2, 0.2, 0.2, 0.05);
                  }

                  // The direction runs from the target toward the caster, so targets are pulled
                  // inward at 0.8 horizontal speed while their vertical speed is set to 2.0. Each
                  // also takes 18 magic damage.
                  for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(10.0))) {
                        if (e == p) continue;
                        Vec3 dir = p.position().subtract(e.position()).normalize().scale(0.8);
                        e.setDeltaMovement(dir.x, 2.0, dir.z);
                        e.hurt(level.damageSources().magic(), 18.0f);
                        e.hurtMarked = true;
                  }
            });

            // Air dodge: arms a one-shot dodge for 60 stamina. The damage hook uses it up on the
            // next hit that is not fall damage.
            ServerPlayNetworking.registerGlobalReceiver(AirPayloads.AirDodgePayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"air".equals(nationCache.get(p.getUUID()))) return;
                  if (Boolean.TRUE.equals(meditating.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "air_dodge", 8000)) return;
                  if (!consumeStamina(p, 60)) return;

                  airDodgeActive.add(p.getUUID());
                  p.level().sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 1, p.getZ(), 30, 0.5, 0.5, 0.5, 0.02);
                  p.level().playSound(null, p.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8f, 1.6f);
            });

            // Air flight: each payload is one thrust along the look direction and costs 1.5
            // stamina. The tick loop keeps the player gliding only while the payloads keep coming.
            ServerPlayNetworking.registerGlobalReceiver(FlightPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"air".equals(nationCache.get(id))) return;
                  if (Boolean.TRUE.equals(meditating.get(id))) return;
                  double s = stamina.getOrDefault(id, MAX);
                  // At 1.5 stamina or less, flight ends instead of thrusting, so stamina never
                  // drops to zero from flight alone. Infinite-stamina players are never stopped.
                  if (!hasInfiniteStamina(p) && s <= 1.5) {
                        activeFlying.remove(id);
                  } else {
                        if (!hasInfiniteStamina(p)) stamina.put(id, s - 1.5);
                        activeFlying.add(id);
                        fallImmune.add(id);
                        Vec3 look = p.getLookAngle();
                        // Replaces the motion with 1.5 times the look vector plus a 0.1 lift. The
                        // fall reset and fallImmune keep each thrust from counting toward a fall.
                        p.setDeltaMovement(look.x * 1.5, (look.y * 1.5) + 0.1D, look.z * 1.5);
                        p.fallDistance = 0f;
                        p.hurtMarked = true;
                  }
            });

            // Meditation toggle, open only to air and earth players. Starting it seats and blinds
            // the player; stopping it removes the seat and stands them back up.
            ServerPlayNetworking.registerGlobalReceiver(MeditationPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"air".equals(nationCache.get(id)) && !"earth".equals(nationCache.get(id))) return;
                  // The stored flag is flipped. A missing entry counts as false, so the first
                  // press starts meditation.
                  boolean state = !meditating.getOrDefault(id, false);
                  meditating.put(id, state);
                  if (state) {
                        startMeditationSeat(p);
                        // A duration of -1 makes the Blindness infinite, so it lasts until the
                        // stop branch removes it.
                        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, -1, 0, false, false, false));
                  } else {
                        stopMeditationSeat(p);
                        // The tick loop forced the SITTING pose every tick, so ending meditation
                        // clears sneaking and sets the pose back to standing.
                        p.setShiftKeyDown(false);
                        p.setPose(Pose.STANDING);
                        p.removeEffect(MobEffects.BLINDNESS);
                  }
            });

            // Water stun: a splash line is drawn along the look direction, but the effects hit
            // every living entity within 8 blocks in all directions, whatever the facing.
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.WaterStunPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"water".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "water_stun", 3000)) return;

                  if (consumeStamina(p, 40)) {
                        ServerLevel level = p.level();
                        Vec3 look = p.getLookAngle();

                        // 30 particle points 0.4 blocks apart draw a 12-block line from about
                        // chest height. This is visual only.
                        for (int i = 0; i < 30; i++) {
                              level.sendParticles(ParticleTypes.SPLASH, p.getX() + look.x * i * 0.4, p.getY() + 1.2 + look.y * i * 0.4, p.getZ() + look.z * i * 0.4, 3, 0.2, 0.2, 0.2, 0.1);
                              level.sendParticles(ParticleTypes.BUBBLE, p.getX() + look.x * i * 0.4, p.getY() + 1.2 + look.y * i * 0.4, p.getZ() + look.z * i * 0.4, 1, 0.1, 0.1, 0.1, 0.02);
                        }
                        level.playSound(null, p.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 1.0f, 1.0f);

                        for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(8.0))) {
                              if (e == p || !(e instanceof LivingEntity target)) continue;
                              // Slowness X for 100 ticks, a jump effect for 100 ticks and
                              // Blindness for 60 ticks. The Slowness and Blindness show their
                              // icons.
                              target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 9, false, false, true));
                              target.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 100, 200, false, false, false));
                              target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false, true));

                              // Pushes each target horizontally away from the caster at 1.6, plus
                              // 0.25 upward, added to its current motion.
                              Vec3 pushDir = target.position().subtract(p.position()).horizontal().normalize().scale(1.6);
                              target.setDeltaMovement(target.getDeltaMovement().add(pushDir.x, 0.25, pushDir.z));
                              target.hurtMarked = true;

                              // Starts 100 ticks of bubble visuals that the tick loop draws around
                              // the target.
                              waterStunnedEntities.put(target.getUUID(), 100);
                              level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.0f, 1.0f);
                        }
                  }
            });

            // Water heal: converts stamina into health at 10 stamina per health point, up to full
            // health.
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.WaterHealPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"water".equals(nationCache.get(id))) return;
                  if (!checkAndApplyCooldown(p, "water_heal", 3000)) return;

                  // A player at full health is refused after the cooldown has already been
                  // recorded.
                  float missingHealth = p.getMaxHealth() - p.getHealth();
                  if (missingHealth <= 0) {
                        p.sendSystemMessage(Component.literal("Already at full health!"));
                        return;
                  }

                  // The cost is capped at MAX. For example, missing 6 health costs 60. With 100
                  // stamina the player is fully healed and keeps 40.
                  double cost = Math.min(MAX, missingHealth * 10.0);
                  double currentStamina = stamina.getOrDefault(id, MAX);

                  if (currentStamina < cost) {
                        // If stamina falls short, all of it is spent for a partial heal. For
                        // example, 40 stamina heals 4 of the 6 missing points and leaves 0.
                        double partialHeals = currentStamina / 10.0;
                        stamina.put(id, 0.0);
                        p.setHealth(Math.min(p.getMaxHealth(), p.getHealth() + (float)partialHeals));
                  } else {
                        stamina.put(id, currentStamina - cost);
                        p.setHealth(p.getMaxHealth());
                  }

                  p.level().sendParticles(ParticleTypes.HEART, p.getX(), p.getY() + 1.0, p.getZ(), 10, 0.5, 0.5, 0.5, 0.1);
            });

            // Water ice shard storm: a 40-block ray like the combustion beam, but it freezes and
            // weakens targets instead of exploding.
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.IceShardStormPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"water".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "ice_storm", 3000)) return;
                  if (!consumeStamina(p, 90)) return;

                  ServerLevel level = p.level();
                  Vec3 eye = p.getEyePosition();
                  Vec3 look = p.getViewVector(1.0F);
                  Vec3 endPos = eye;

                  level.playSound(null, p.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0f, 0.5f);

                  for (int i = 1; i <= 40; i++) {
                        endPos = eye.add(look.scale(i));
                        level.sendParticles(ParticleTypes.SNOWFLAKE, endPos.x, endPos.y, endPos.z, 5, 0.1, 0.1, 0.1, 0.05);

                        BlockState state = level.getBlockState(BlockPos.containing(endPos));
                        // A solid, non-fluid block stops the ray before any entity test at that
                        // step, so targets behind a wall are safe.
                        if (!state.isAir() && state.getFluidState().isEmpty()) break;

                        boolean hitEntity = false;
                        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(endPos, 1.5, 1.5, 1.5))) {
                              if (e == p) continue;
                              // Every non-caster entity in the first box with a hit takes 4 freeze
                              // damage, Slowness V and Weakness III for 60 ticks. The ray then
                              // stops.
                              e.hurt(level.damageSources().freeze(), 4.0f);
                              e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 4, false, false, true));
                              e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 2, false, false, true));
                              hitEntity = true;
                        }
                        if (hitEntity) break;
                  }
            });

            // Water ice wall: a one-layer blue ice wall 2 blocks ahead that lasts 200 ticks, with
            // shatter rules in the tick loop.
            ServerPlayNetworking.registerGlobalReceiver(WaterPayloads.WaterWallPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"water".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "ice_wall", 8000)) return;
                  if (consumeStamina(p, 120)) {
                        placeWall(p, Blocks.BLUE_ICE.defaultBlockState(), 2, 1, 200, false, false);
                        // Marked after placeWall, because placeWall first calls removeShield on
                        // the old wall. The new wall is then treated as ice.
                        iceWallOwners.add(p.getUUID());
                        p.level().sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 1, p.getZ(), 40, 1.5, 1.0, 1.5, 0.05);
                        p.level().playSound(null, p.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.5f);
                  }
            });

            // Earth cobblestone wall: two layers deep, 2 blocks ahead, lasting 200 ticks and
            // absorbing one projectile.
            ServerPlayNetworking.registerGlobalReceiver(EarthPayloads.CobbleWallPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"earth".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "earth_wall", 3000)) return;
                  if (consumeStamina(p, 40)) {
                        placeWall(p, Blocks.COBBLESTONE.defaultBlockState(), 2, 2, 200, false, false);
                        p.level().sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()), p.getX(), p.getY(), p.getZ(), 30, 1.0, 0.5, 1.0, 0.1);
                  }
            });

            // Earth rage: a 15-step line of eruptions along the ground in the look direction. It
            // throws up and damages entities near each step.
            ServerPlayNetworking.registerGlobalReceiver(EarthPayloads.EarthRagePayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  if (!"earth".equals(nationCache.get(p.getUUID()))) return;
                  if (!checkAndApplyCooldown(p, "earth_rage", 5000)) return;
                  if (consumeStamina(p, 150)) {
                        ServerLevel level = p.level();
                        Vec3 look = p.getLookAngle().normalize();
                        level.playSound(null, p.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0f, 0.5f);

                        for (int i = 1; i <= 15; i++) {
                              // Only the horizontal look is used, and the (int) cast cuts toward
                              // zero. With look.x = 0.7 the x offset is 0 at step 1 and 1 at step
                              // 2, so a diagonal advances in whole-block steps.
                              BlockPos target = p.blockPosition().offset((int)(look.x * i), 0, (int)(look.z * i));
                              // Moves each step to the top of the terrain column, so the line
                              // follows hills and drops.
                              target = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, target);
                              level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()), target.getX(), target.getY() + 1, target.getZ(), 20, 0.5, 0.5, 0.5, 0.2);
                              // The 2-block growth makes the boxes of neighbouring steps overlap.
                              // An entity is hit once for each step box that contains it: vertical
                              // motion set to 1.2 and 15 magic damage each time.
                              for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(target).inflate(2.0))) {
                                    if (e == p) continue;
                                    e.setDeltaMovement(0.0D, 1.2D, 0.0D);
                                    e.hurt(level.damageSources().magic(), 15.0f);
                              }
                        }
                  }
            });

            // Earth sinkhole: picks the nearest living entity, moves it onto the ground under it,
            // and starts a pit that the tick loop digs and later refills.
            ServerPlayNetworking.registerGlobalReceiver(EarthPayloads.BedrockAwakeningPayload.TYPE, (payload, ctx) -> {
                  ServerPlayer p = ctx.player();
                  UUID id = p.getUUID();
                  if (!"earth".equals(nationCache.get(id))) return;
                  if (!checkAndApplyCooldown(p, "sinkhole", 12000)) return;
                  if (activeSinkholes.containsKey(id)) return;

                  ServerLevel level = p.level();

                  // Find nearest target within 12 blocks
                  LivingEntity target = null;
                  double closestDist = Double.MAX_VALUE;
                  // Finds the nearest non-caster living entity by squared distance within the
                  // caster's box grown by 12 blocks.
                  for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(12.0))) {
                        if (e == p) continue;
                        double d = e.distanceToSqr(p);
                        if (d < closestDist) { closestDist = d; target = e; }
                  }

                  if (target == null) {
                        p.sendSystemMessage(Component.literal("No target in range."));
                        return;
                  }
                  // Stamina is charged only once a target exists, so a miss costs only the
                  // cooldown.
                  if (!consumeStamina(p, 200)) return;

                  // Find the ground directly under the target
                  BlockPos targetFeet = target.blockPosition();
                  BlockPos surface = targetFeet;
                  // below(-dy) with dy running from 0 to -3 checks the feet block, then 1, 2 and 3
                  // below. The first non-air block becomes the surface. If all four are air, the
                  // feet block is used.
                  for (int dy = 0; dy >= -3; dy--) {
                        BlockPos check = targetFeet.below(-dy);
                        if (!level.getBlockState(check).isAir()) { surface = check; break; }
                  }

                  // Scan down 8 layers — if ANY layer is bedrock, abort entirely
                  for (int depth = 0; depth < 8; depth++) {
                        BlockPos check = surface.below(depth);
                        if (level.getBlockState(check).is(Blocks.BEDROCK)) {
                              p.sendSystemMessage(Component.literal("Can't open a sinkhole here — bedrock too close."));
                              return;
                        }
                  }

                  // Teleport target to the surface above where we'll dig
                  target.teleportTo(surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5);

                  SinkholeData data = new SinkholeData();
                  data.center     = surface;
                  // Saved before any digging, so the refill can use the surface's original
                  // material.
                  data.savedState = level.getBlockState(surface);
                  data.tickDelay  = 0;
                  activeSinkholes.put(id, data);

                  level.playSound(null, surface, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.4f);
                  level.playSound(null, surface, SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 2.0f, 0.3f);
                  level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                        surface.getX() + 0.5, surface.getY() + 1.0, surface.getZ() + 0.5, 80, 1.5, 0.5, 1.5, 0.3);
            });

            // Returning false cancels the damage. Only player victims are examined; every other
            // entity falls through to true.
            ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
                  if (entity instanceof ServerPlayer victim) {
                        UUID vid = victim.getUUID();

                        // Air immunity to fall damage
                        if ("air".equals(nationCache.get(vid)) && source.type().msgId().equals("fall")) return false;

                        // Air Dodge: cancel the hit entirely and fling the player sideways
                        if (airDodgeActive.contains(vid) && !source.type().msgId().equals("fall")) {
                              airDodgeActive.remove(vid);
                              ServerLevel level = victim.level();
                              Vec3 look  = victim.getLookAngle();
                              // Dodge perpendicular to facing, upward arc
                              Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
                              // Take the first open direction: right, left, then up
                              Vec3[] candidates = { right.scale(1.8), right.scale(-1.8), new Vec3(0, 1.5, 0) };
                              Vec3 chosen = candidates[2]; // default: straight up
                              for (Vec3 dir : candidates) {
                                    Vec3 dest = victim.position().add(dir);
                                    // A candidate counts as open only if both the destination
                                    // block and the block above it are empty, so a two-block-tall
                                    // body fits.
                                    if (level.isEmptyBlock(BlockPos.containing(dest))
                                          && level.isEmptyBlock(BlockPos.containing(dest).above())) {
                                          chosen = dir;
                                          break;
                                    }
                              }
                              // Vertical speed is at least 0.5, so a sideways dodge still arcs
                              // upward. The fall reset and fallImmune cover its landing.
                              victim.setDeltaMovement(chosen.x, Math.max(chosen.y, 0.5), chosen.z);
                              victim.fallDistance = 0f;
                              victim.hurtMarked = true;
                              fallImmune.add(vid);
                              level.sendParticles(ParticleTypes.CLOUD, victim.getX(), victim.getY() + 1, victim.getZ(), 20, 0.4, 0.4, 0.4, 0.05);
                              level.playSound(null, victim.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.0f, 1.5f);
                              return false;
                        }

                        // Earth players are immune to direct hits from a player holding a mace
                        if ("earth".equals(nationCache.get(vid))) {
                              Entity directEntity = source.getDirectEntity();
                              if (directEntity instanceof ServerPlayer attacker) {
                                    Item weapon = attacker.getMainHandItem().getItem();
                                    if (weapon instanceof MaceItem) return false;
                              }
                        }
                  }
                  return true;
            });

            // After damage lands, an earth victim hit directly by a player with a sharp weapon
            // takes another half of the damage it just received.
            ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
                  if (blocked) return;

                  // Returns early unless the victim is an earth player who is not already inside
                  // the guarded bonus hurt below.
                  if (!(entity instanceof ServerPlayer victim) || !"earth".equals(nationCache.get(victim.getUUID())) || earthBonusGuard.contains(victim.getUUID())) return;

                  Entity directEntity = source.getDirectEntity();
                  if (directEntity instanceof ServerPlayer attacker) {
                        Item weapon = attacker.getMainHandItem().getItem();
                        // A weapon counts as sharp if its item's string form contains "sword", or
                        // if it is an axe or a trident.
                        boolean sharp = weapon.toString().contains("sword")
                              || weapon instanceof AxeItem
                              || weapon instanceof TridentItem;

                        if (sharp) {
                              // For example, 8 damage taken adds 4 more. A hit that dealt nothing
                              // adds nothing.
                              float extra = damageTaken * 0.5f;
                              if (extra <= 0) return;
                              // The guard stops the extra hurt from re-entering this handler and
                              // stacking another bonus. The hit just taken made the victim
                              // invulnerable, which would swallow the smaller extra hurt, so that
                              // window is cleared first.
                              earthBonusGuard.add(victim.getUUID());
                              victim.invulnerableTime = 0;
                              victim.hurt(source, extra);
                              earthBonusGuard.remove(victim.getUUID());
                        }
                  }
            });

            // Runs once at the end of every server tick. In order, it handles seat mounts,
            // elemental projectiles, walls, push visuals, stuns, and then each online player.
            ServerTickEvents.END_SERVER_TICK.register(server -> {

                  // Pending seat mounts
                  if (!pendingMounts.isEmpty()) {
                        // Iterates over a copy because each entry is removed as it is handled. A
                        // seat is mounted only if its player is online and the seat still exists;
                        // otherwise the entry is simply dropped.
                        for (UUID pid : new HashSet<>(pendingMounts.keySet())) {
                              Entity seat = pendingMounts.remove(pid);
                              ServerPlayer sp = server.getPlayerList().getPlayer(pid);
                              if (sp != null && seat != null && !seat.isRemoved()) sp.startRiding(seat, true, true);
                        }
                  }

                  // Cleanup removed elemental projectiles
                  elementalProjectiles.entrySet().removeIf(projectile -> projectile.getKey().isRemoved());

                  // Elemental projectile VFX & collision
                  for (Map.Entry<Entity, String> e : elementalProjectiles.entrySet()) {
                        Entity ent = e.getKey();
                        String type = e.getValue();

                        // Handle the timer-delayed explosion first
                        if (type.equals("dripstone_aoe")) {
                              // Ensure the falling look stays
                              ((ServerLevel)ent.level()).sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.POINTED_DRIPSTONE.defaultBlockState()), ent.getX(), ent.getY(), ent.getZ(), 5, 0.2, 0.2, 0.2, 0.0);

                              // Explode after 3 seconds (60 ticks) OR on impact
                              if (ent.tickCount > 60 || ent.horizontalCollision || ent.verticalCollision) {
                                    if (ent.level() instanceof ServerLevel level) {
                                          level.playSound(null, ent.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 1.0F);
                                          level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, ent.getX(), ent.getY(), ent.getZ(), 1, 0, 0, 0, 0.0);
                                          // Hits every living entity within 3 blocks of the
                                          // projectile's box for 10 magic damage. The query
                                          // excludes only the projectile itself.
                                          for (Entity target : level.getEntities(ent, ent.getBoundingBox().inflate(3.0))) {
                                                if (target instanceof LivingEntity living) living.hurt(level.damageSources().magic(), 10.0f);
                                          }
                                    }
                                    ent.discard();
                              }
                              continue; // Skip standard lifetime logic
                        }

                        // Standard lifecycle cleanup (100 ticks)
                        if (ent.tickCount >= 100) {
                              ent.discard();
                              continue;
                        }

                        // Particles for non-drip projectiles
                        if (!type.equals("water")) {
                              spawnSpiralParticles((ServerLevel) ent.level(), ent.position(), new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()), server.getTickCount());
                              continue;
                        }

                        // Water projectile particles and impact
                        ServerLevel level = (ServerLevel) ent.level();
                        level.sendParticles(ParticleTypes.SPLASH, ent.getX(), ent.getY(), ent.getZ(), 8, 0.15, 0.15, 0.15, 0.05);
                        level.sendParticles(ParticleTypes.BUBBLE, ent.getX(), ent.getY(), ent.getZ(), 5, 0.12, 0.12, 0.12, 0.02);
                        level.sendParticles(ParticleTypes.FALLING_WATER, ent.getX(), ent.getY(), ent.getZ(), 2, 0.08, 0.08, 0.08, 0.01);
                        Vec3 vel = ent.getDeltaMovement();
                        // A second splash one tick's motion behind the arrow leaves a trail along
                        // its path.
                        level.sendParticles(ParticleTypes.SPLASH, ent.getX() - vel.x, ent.getY() - vel.y, ent.getZ() - vel.z, 20, 0.2, 0.2, 0.2, 0.01);
                        spawnSpiralParticles(level, ent.position(), ParticleTypes.BUBBLE, server.getTickCount());

                        // On any collision, applies Slowness V and Weakness II for 40 ticks to
                        // every living entity within 1.5 blocks, with no exception for the
                        // shooter, then discards the arrow.
                        if (ent.horizontalCollision || ent.verticalCollision) {
                              level.sendParticles(ParticleTypes.SPLASH, ent.getX(), ent.getY(), ent.getZ(), 75, 1.0, 0.5, 1.0, 0.2);
                              for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, ent.getBoundingBox().inflate(1.5))) {
                                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 4, false, false, true));
                                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, false, true));
                              }
                              ent.discard();
                        }
                  }

                  // Shield Lifecycle & Elemental Entity Hazard (Lava / Water)
                  for (UUID pid : new HashSet<>(activeShields.keySet())) {
                        ShieldData data = activeShields.get(pid);
                        ServerPlayer sp = server.getPlayerList().getPlayer(pid);

                        // An offline owner, or a wall that placed no blocks, ends the record; an
                        // offline owner's wall is taken down with it.
                        if (sp == null || data == null || data.blocks.isEmpty()) {
                              removeShield(pid);
                              continue;
                        }

                        // Walls expire on the server tick count. A 200-tick lifetime ends 10
                        // seconds after placement at 20 ticks per second.
                        if (server.getTickCount() >= data.expireTick) {
                              removeShield(pid);
                              iceWallOwners.remove(pid);
                              continue;
                        }

                        // The wall's own level, which the owner may have left.
                        ServerLevel level = data.level;

                        // --- Elemental Entity Damage Logic ---
                        if (data.isLava || data.isWater) {
                              // Periodic particles and sounds
                              for (int i = 0; i < data.blocks.size(); i++) {
                                    BlockPos pos = data.blocks.get(i);
                                    double cx = pos.getX() + 0.5;
                                    double cy = pos.getY() + 0.5;
                                    double cz = pos.getZ() + 0.5;

                                    if (data.isLava) {
                                          // Particles appear on every second block, with extras on
                                          // every fifth, to limit the particle count of a wall
                                          // that can have up to 50 blocks.
                                          if (i % 2 == 0) level.sendParticles(ParticleTypes.FLAME, cx, cy, cz, 2, 0.3, 0.3, 0.3, 0.01);
                                          if (i % 5 == 0) {
                                                level.sendParticles(ParticleTypes.LAVA, cx, cy, cz, 1, 0.2, 0.2, 0.2, 0.0);
                                                level.sendParticles(ParticleTypes.SMOKE, cx, cy + 0.3, cz, 1, 0.15, 0.15, 0.15, 0.01);
                                          }
                                    } else {
                                          if (i % 2 == 0) level.sendParticles(ParticleTypes.SPLASH, cx, cy, cz, 2, 0.3, 0.3, 0.3, 0.02);
                                          if (i % 5 == 0) level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, cx, pos.getY() + 0.1, cz, 1, 0.2, 0.2, 0.2, 0.02);
                                    }

                                    AABB box = new AABB(pos);
                                    // Damages any living entity inside a wall block's cube: 6 per
                                    // tick for lava walls and 3.5 for water walls. Players of the
                                    // matching nation are skipped.
                                    for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box)) {
                                          // Don't hurt people of the same nation
                                          if (target instanceof ServerPlayer targetSp) {
                                                String targetNation = nationCache.get(targetSp.getUUID());
                                                if ((data.isLava && "fire".equals(targetNation)) || (data.isWater && "water".equals(targetNation))) {
                                                      continue;
                                                }
                                          }
                                          target.hurt(level.damageSources().magic(), data.isLava ? 6.0f : 3.5f);
                                    }
                              }

                              // One ambient sound per second, at the middle recorded block.
                              if (server.getTickCount() % 20 == 0) {
                                    BlockPos mid = data.blocks.get(data.blocks.size() / 2);
                                    level.playSound(null, mid,
                                          data.isLava ? SoundEvents.FIRE_AMBIENT : SoundEvents.WATER_AMBIENT,
                                          SoundSource.BLOCKS, 1.0f, 1.0f);
                              }
                        }

                        // Ice Wall shatter check
                        if (iceWallOwners.contains(pid)) {
                              // Any recorded block that is no longer blue ice, for example because
                              // it was mined, shatters the whole wall.
                              boolean shattered = false;
                              for (BlockPos bp : data.blocks) {
                                    if (!level.getBlockState(bp).is(Blocks.BLUE_ICE)) { shattered = true; break; }
                              }
                              if (shattered) {
                                    for (BlockPos bp : data.blocks) {
                                          // Only blocks still blue ice are removed, so whatever
                                          // replaced a missing one stays in place.
                                          if (level.getBlockState(bp).is(Blocks.BLUE_ICE)) level.removeBlock(bp, false);
                                    }
                                    level.playSound(null, data.blocks.get(data.blocks.size() / 2), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.5f, 1.4f);
                                    level.sendParticles(ParticleTypes.SNOWFLAKE, sp.getX(), sp.getY() + 2, sp.getZ(), 60, 2.0, 1.5, 2.0, 0.1);
                                    // The record is removed directly instead of through
                                    // removeShield, which would clear any non-empty position,
                                    // including a block that now fills a spot the ice left.
                                    activeShields.remove(pid);
                                    iceWallOwners.remove(pid);
                                    continue;
                              }
                        }

                        // Projectile hit check
                        AABB box = new AABB(data.blocks.get(0));
                        for (BlockPos bp : data.blocks) box = box.minmax(new AABB(bp));
                        box = box.inflate(0.5);

                        // Any Projectile counts, including the owner's own shots and the invisible
                        // barrage arrows.
                        List<Entity> nearby = level.getEntities(null, box, (e) -> e instanceof Projectile);
                        if (!nearby.isEmpty()) {
                              // An ice wall breaks on the first projectile and leaves it flying;
                              // the projectile is not discarded.
                              if (iceWallOwners.contains(pid)) {
                                    for (BlockPos bp : data.blocks) {
                                          if (level.getBlockState(bp).is(Blocks.BLUE_ICE)) level.removeBlock(bp, false);
                                    }
                                    level.playSound(null, data.blocks.get(data.blocks.size() / 2), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.5f, 1.4f);
                                    level.sendParticles(ParticleTypes.SNOWFLAKE, sp.getX(), sp.getY() + 2, sp.getZ(), 60, 2.0, 1.5, 2.0, 0.1);
                                    activeShields.remove(pid);
                                    iceWallOwners.remove(pid);
                                    continue;
                              }

                              // Other walls spend one hit and discard the first projectile found.
                              // hitsRemaining starts at 1, so the first projectile takes the wall
                              // down.
                              data.hitsRemaining--;
                              nearby.get(0).discard();
                        }

                        if (data.hitsRemaining <= 0) {
                              removeShield(pid);
                              iceWallOwners.remove(pid);
                        }
                  }

                  // Push VFX tick processor
                  for (UUID pid : new HashSet<>(activePushVfx.keySet())) {
                        PushVfxData vfx = activePushVfx.get(pid);
                        ServerPlayer caster = server.getPlayerList().getPlayer(pid);
                        // Drops the record if the caster went offline.
                        if (caster == null || vfx == null) { activePushVfx.remove(pid); continue; }

                        ServerLevel pushLevel = caster.level();
                        // Ticks since the push. Ticks 0 to 4 compress, tick 5 bursts, ticks 5 to
                        // 14 travel, and ticks 15 and 16 draw nothing.
                        int t = vfx.tick;

                        // Phase 1 — Compression (ticks 0–4)
                        // Two cloud columns slide inward toward the origin like the air is being squeezed to a point
                        if (t <= 4) {
                              // The clouds start 1.6 blocks out on both sides and close in: radius
                              // 1.6 at tick 0, 0.8 at tick 2 and 0 at tick 4.
                              double progress = t / 4.0;
                              double radius = 1.6 * (1.0 - progress);
                              Vec3 right = new Vec3(-vfx.pushDir.z, 0, vfx.pushDir.x).normalize();
                              Vec3 cloudA = vfx.origin.add(right.scale(radius));
                              Vec3 cloudB = vfx.origin.add(right.scale(-radius));
                              pushLevel.sendParticles(ParticleTypes.CLOUD, cloudA.x, cloudA.y, cloudA.z, 6, 0.25, 0.25, 0.25, 0.01);
                              pushLevel.sendParticles(ParticleTypes.CLOUD, cloudB.x, cloudB.y, cloudB.z, 6, 0.25, 0.25, 0.25, 0.01);
                              pushLevel.sendParticles(ParticleTypes.POOF, vfx.origin.x, vfx.origin.y, vfx.origin.z, 1, 0.05, 0.05, 0.05, 0.0);
                        }

                        // Phase 2 — Burst (tick 5)
                        // Explosion + radial cloud ring fires outward from the compression point
                        else if (t == 5) {
                              pushLevel.sendParticles(ParticleTypes.EXPLOSION, vfx.origin.x, vfx.origin.y, vfx.origin.z, 1, 0.0, 0.0, 0.0, 0.0);
                              pushLevel.sendParticles(ParticleTypes.CLOUD, vfx.origin.x, vfx.origin.y, vfx.origin.z, 40, 0.5, 0.4, 0.5, 0.18);
                              pushLevel.playSound(null, vfx.origin.x, vfx.origin.y, vfx.origin.z, SoundEvents.BREEZE_WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.3f, 1.0f);
                        }

                        // Phase 3 — Travel (ticks 5–14)
                        // A forward-moving cloud wave travels along the push direction for 10 ticks
                        if (t >= 5 && t <= 14) {
                              // The wave advances linearly 6 blocks along pushDir: 0 at tick 5,
                              // 3.33 at tick 10 and 6 at tick 14.
                              double waveProgress = (t - 5) / 9.0;
                              Vec3 wavePos = vfx.origin.add(vfx.pushDir.scale(waveProgress * 6.0));
                              pushLevel.sendParticles(ParticleTypes.CLOUD, wavePos.x, wavePos.y, wavePos.z, 5, 0.4, 0.3, 0.4, 0.02);

                              // Each hit entity orbits with their own cloud — showing they're locked in the wave
                              for (UUID targetId : vfx.targets) {
                                    // Targets are looked up by UUID in the caster's current level.
                                    // Targets that are gone or in another level are skipped.
                                    Entity target = pushLevel.getEntity(targetId);
                                    if (target == null) continue;
                                    // Every target uses the same angle, advancing 0.9 radians per
                                    // tick, so their orbiting clouds turn in step.
                                    double angle = t * 0.9;
                                    double orbitRadius = 0.6;
                                    double ox = Math.cos(angle) * orbitRadius;
                                    double oz = Math.sin(angle) * orbitRadius;
                                    pushLevel.sendParticles(ParticleTypes.CLOUD,
                                          target.getX() + ox, target.getY() + target.getBbHeight() * 0.5, target.getZ() + oz,
                                          3, 0.15, 0.15, 0.15, 0.01);
                              }
                        }

                        vfx.tick++;

                        // The record is removed once the counter passes 16, after 17 processed
                        // ticks.
                        if (vfx.tick > 16) {
                              activePushVfx.remove(pid);
                        }
                  }

                  // Water stun effects
                  // An entity is in one level only, so an entry ends when its count has run out or
                  // no level holds the entity.
                  HashSet<UUID> stunnedFound = new HashSet<>();
                  for (ServerLevel level : server.getAllLevels()) {
                        // Each level reads a copy of the keys, because entries reaching zero are
                        // removed inside the loop.
                        for (UUID entityId : new HashSet<>(waterStunnedEntities.keySet())) {
                              int remainingTicks = waterStunnedEntities.get(entityId);
                              Entity entity = level.getEntity(entityId);

                              if (entity != null && remainingTicks > 0) {
                                    stunnedFound.add(entityId);
                                    // Since an entity is in only one level, its count drops
                                    // exactly once per tick.
                                    waterStunnedEntities.put(entityId, remainingTicks - 1);

                                    for (int i = 0; i < 5; i++) {
                                          double theta = level.getRandom().nextDouble() * 2 * Math.PI;
                                          double radius = 1.0 + level.getRandom().nextDouble() * 0.5;
                                          double x = entity.getX() + radius * Math.cos(theta);
                                          double z = entity.getZ() + radius * Math.sin(theta);
                                          double y = entity.getY() + (level.getRandom().nextDouble() * 2.0);

                                          level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, x, y, z, 1, 0.0, 0.0, 0.0, 0.05);
                                    }

                                    // With 100 ticks remaining at the start, a pop plays at 100,
                                    // 80, 60, 40 and 20, five in all.
                                    if (remainingTicks % 20 == 0) {
                                          level.playSound(null, entity.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 0.5f, 1.0f);
                                    }
                              } else if (entity != null) {
                                    // An entity found with no ticks left has its entry removed
                                    // here.
                                    waterStunnedEntities.remove(entityId);
                              }
                        }
                  }
                  // Drops entries not found in any level this tick, such as entities that were
                  // killed or unloaded, along with those that ran out.
                  waterStunnedEntities.keySet().retainAll(stunnedFound);

                  // Per-player Loop
                  for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        UUID id = p.getUUID();

                        // The smash fires on the first even player tick on which the player is on
                        // the ground after the launch.
                        if (pendingSmash.contains(id) && p.onGround() && p.tickCount % 2 == 0) {
                              pendingSmash.remove(id);
                              ServerLevel lvl = p.level();
                              lvl.playSound(null, p.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.8f);
                              lvl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.getX(), p.getY(), p.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
                              lvl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()), p.getX(), p.getY(), p.getZ(), 100, 2.0, 0.5, 2.0, 0.2);

                              // Covers a 3x3 area two layers deep under the feet: the block the
                              // player stands on and the layer below it.
                              BlockPos center = p.blockPosition().below();
                              for (int x = -1; x <= 1; x++) {
                                    for (int y = -1; y <= 0; y++) {
                                          for (int z = -1; z <= 1; z++) {
                                                BlockPos target = center.offset(x, y, z);
                                                // Only stone, dirt and grass blocks break, and they
                                                // drop items credited to the player.
                                                if (lvl.getBlockState(target).is(Blocks.STONE) || lvl.getBlockState(target).is(Blocks.DIRT) || lvl.getBlockState(target).is(Blocks.GRASS_BLOCK)) lvl.destroyBlock(target, true, p);
                                          }
                                    }
                              }
                              // Every other living entity within 6 blocks gets 0.8 added to its
                              // upward motion, Slowness III for 60 ticks and 24 magic damage.
                              for (LivingEntity e : lvl.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(6.0))) {
                                    if (e == p) continue;
                                    e.setDeltaMovement(e.getDeltaMovement().add(0, 0.8, 0));
                                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
                                    e.hurt(lvl.damageSources().magic(), 24.0f);
                                    e.hurtMarked = true;
                              }
                        }

                        if (activeSinkholes.containsKey(id)) {
                              SinkholeData sh = activeSinkholes.get(id);
                              // Digging and refilling happen in the caster's current level, and
                              // only while the caster is online, since this runs inside the
                              // per-player loop.
                              ServerLevel shLevel = p.level();

                              if (sh.layersDug < 8) {
                                    if (sh.tickDelay > 0) {
                                          sh.tickDelay--;
                                    } else {
                                          // Layer depth d removes the 3x3 ring around
                                          // center.below(d). Layer 0 includes the surface block
                                          // itself.
                                          int depth = sh.layersDug;
                                          List<BlockPos> layerBlocks = new ArrayList<>();
                                          for (int bx = -1; bx <= 1; bx++) {
                                                for (int bz = -1; bz <= 1; bz++) {
                                                      BlockPos bp = sh.center.below(depth).offset(bx, 0, bz);
                                                      BlockState bs = shLevel.getBlockState(bp);
                                                      // Bedrock is left in place and not recorded, so the
                                                      // refill never places blocks there.
                                                      if (!bs.is(Blocks.BEDROCK)) {
                                                            // Dug-up block goes airborne as particles
                                                            shLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                                                                  bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5,
                                                                  12, 0.4, 0.2, 0.4, 0.15);
                                                            shLevel.removeBlock(bp, false);
                                                            layerBlocks.add(bp);
                                                      }
                                                }
                                          }
                                          sh.dugLayers.addLast(layerBlocks);
                                          sh.layersDug++;
                                          // With a delay of 2, the next layer is dug three ticks
                                          // later, so eight layers take 22 ticks from the first.
                                          sh.tickDelay = 2;

                                          // A sound plays after layers 2, 4, 6 and 8, with its
                                          // pitch rising from 0.6 to 0.9.
                                          if (sh.layersDug % 2 == 0) {
                                                shLevel.playSound(null, sh.center, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2f, 0.5f + (sh.layersDug * 0.05f));
                                          }
                                    }
                              } else {
                                    // At the bottom — check if anyone other than the caster is still in the pit
                                    AABB pitBox = new AABB(
                                          sh.center.getX() - 1, sh.center.getY() - 8, sh.center.getZ() - 1,
                                          sh.center.getX() + 2, sh.center.getY() + 1, sh.center.getZ() + 2
                                    );
                                    // The box spans the pit's three columns (center-1 up to
                                    // center+2, because the box's upper edge is exclusive) and
                                    // from 8 blocks below the center up to the top of the surface
                                    // level. It covers every dug layer.
                                    List<LivingEntity> trapped = shLevel.getEntitiesOfClass(LivingEntity.class, pitBox,
                                          e -> !(e instanceof ServerPlayer sp2 && sp2.getUUID().equals(id)));

                                    // While anything is trapped, the pit stays open and the record
                                    // stays. This also keeps the caster from opening another
                                    // sinkhole.
                                    if (trapped.isEmpty()) {
                                          // Pit is empty — fill the dug blocks back in
                                          BlockState fill = sh.savedState.isAir() ? Blocks.DIRT.defaultBlockState() : sh.savedState;
                                          while (!sh.dugLayers.isEmpty()) {
                                                for (BlockPos bp : sh.dugLayers.removeLast()) {
                                                      // Only positions that are still empty are refilled,
                                                      // so blocks placed into the pit meanwhile are kept.
                                                      if (shLevel.isEmptyBlock(bp)) shLevel.setBlock(bp, fill, 3);
                                                }
                                          }
                                          shLevel.playSound(null, sh.center, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1.5f, 0.6f);
                                          activeSinkholes.remove(id);
                                    }
                              }
                        }

                        if (activeStorms.containsKey(id)) {
                              StormCircleData sc = activeStorms.get(id);
                              // The record is removed on the tick after the count reaches zero.
                              if (sc.ticksRemaining <= 0) {
                                    activeStorms.remove(id);
                              } else {
                                    sc.ticksRemaining--;
                                    sc.ticksSinceLastZap++;

                                    // Fire one bolt every 3 ticks at a random spot up to 5 blocks from the center
                                    if (sc.ticksSinceLastZap >= 3) {
                                          sc.ticksSinceLastZap = 0;

                                          // A uniform angle and a uniform distance out to 5 blocks
                                          // place more bolts near the centre than near the rim.
                                          double angle = sc.level.getRandom().nextDouble() * 2 * Math.PI;
                                          double dist  = sc.level.getRandom().nextDouble() * 5.0;
                                          double zapX  = sc.cx + Math.cos(angle) * dist;
                                          double zapZ  = sc.cz + Math.sin(angle) * dist;
                                          // The bolt lands on the top motion-blocking block of its
                                          // column, whatever the storm's recorded height.
                                          BlockPos zapBase = sc.level.getHeightmapPos(
                                                Heightmap.Types.MOTION_BLOCKING,
                                                BlockPos.containing(zapX, sc.cy, zapZ));

                                          // Skip strikes within 1.5 blocks of the center
                                          double dxC = zapX - sc.cx;
                                          double dzC = zapZ - sc.cz;
                                          // 2.25 is 1.5 squared, so bolts within 1.5 blocks of the
                                          // centre are skipped. Such a skip still resets the
                                          // 3-tick timer.
                                          if (dxC * dxC + dzC * dzC >= 2.25) {
                                                LightningBolt stormBolt = EntityType.LIGHTNING_BOLT.create(
                                                      sc.level, ex -> {}, zapBase, EntitySpawnReason.TRIGGERED, false, false);
                                                if (stormBolt != null) {
                                                      stormBolt.setPos(zapBase.getX() + 0.5, zapBase.getY(), zapBase.getZ() + 0.5);
                                                      stormBolt.setVisualOnly(true);
                                                      sc.level.addFreshEntity(stormBolt);
                                                      // Small 3-block damage radius around the strike point, not the original position
                                                      AABB damageBox = new AABB(zapBase).inflate(3.0);
                                                      for (LivingEntity e : sc.level.getEntitiesOfClass(LivingEntity.class, damageBox)) {
                                                            if (e.getUUID().equals(id)) continue;
                                                            e.hurt(sc.level.damageSources().lightningBolt(), 5.0f);
                                                            e.setRemainingFireTicks(100);
                                                      }
                                                }
                                          }
                                    }
                              }
                        }

                        // Fireball barrage timing
                        int fq = fireballQueue.getOrDefault(id, 0);
                        // The same timing as processElementalBarrage: the first shot fires on the
                        // tick after the cast, and later shots 11 ticks apart, so 5 shots span 44
                        // ticks.
                        if (fq > 0) {
                              int timer = fireballTickTimer.getOrDefault(id, 0);
                              if (timer <= 0) {
                                    float yaw = p.getYRot();
                                    float pitch = p.getXRot();
                                    double radYaw = Math.toRadians(yaw);
                                    double radPitch = Math.toRadians(pitch);
                                    // A unit vector from yaw and pitch. Yaw 0 with pitch 0 gives
                                    // (0, 0, 1). Pitch -90, looking straight up, gives (0, 1, 0).
                                    double dx = -Math.sin(radYaw) * Math.cos(radPitch);
                                    double dy = -Math.sin(radPitch);
                                    double dz = Math.cos(radYaw) * Math.cos(radPitch);
                                    // Spawns 1.2 blocks in front of the eyes along the aim.
                                    Vec3 spawnPos = p.getEyePosition().add(dx * 1.2, dy * 1.2, dz * 1.2);
                                    Entity fireball = EntityType.FIREBALL.create(p.level(), ex -> {}, p.blockPosition(), EntitySpawnReason.TRIGGERED, false, false);
                                    if (fireball != null) {
                                          fireball.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                                          // Gives the fireball 1.5 times the unit aim as its
                                          // starting velocity.
                                          fireball.setDeltaMovement(dx * 1.5, dy * 1.5, dz * 1.5);
                                          p.level().addFreshEntity(fireball);
                                    }

                                    // The shot is counted even when creating the fireball returned
                                    // null.
                                    fq--;
                                    if (fq <= 0) {
                                          fireballQueue.remove(id);
                                          fireballTickTimer.remove(id);
                                    } else {
                                          fireballQueue.put(id, fq);
                                          fireballTickTimer.put(id, 10);
                                    }
                              } else {
                                    fireballTickTimer.put(id, timer - 1);
                              }
                        }

                        // The water arrows run through the shared barrage helper, using the water
                        // queues and the "water" tag.
                        processElementalBarrage(p, waterSpikeQueue, waterSpikeTickTimer, "water");

                        if (waterPhaseLeapTicks.containsKey(id)) {
                              int t = waterPhaseLeapTicks.get(id);
                              // Bubbles are drawn while the count is positive. The entry is
                              // removed on the tick after it reaches zero.
                              if (t > 0) {
                                    waterPhaseLeapTicks.put(id, t - 1);
                                    p.level().sendParticles(ParticleTypes.BUBBLE, p.getX(), p.getY() + 0.5, p.getZ(), 6, 0.2, 0.2, 0.2, 0.02);
                              } else {
                                    waterPhaseLeapTicks.remove(id);
                              }
                        }

                        if (earthDrillActive.contains(id)) {
                              double currentS = stamina.getOrDefault(id, MAX);
                              boolean infStam = hasInfiniteStamina(p);
                              // At 2 stamina per tick, a full 500 lasts 250 ticks (12.5 s). The
                              // drill stops by itself at 2 or less.
                              if (!infStam && currentS <= 2) {
                                    earthDrillActive.remove(id);
                                    p.removeEffect(MobEffects.SPEED);
                              } else {
                                    if (!infStam) stamina.put(id, currentS - 2);
                                    // A 2-tick Speed V, renewed every tick, lasts only while the
                                    // drill runs.
                                    p.addEffect(new MobEffectInstance(MobEffects.SPEED, 2, 4, false, false, false));
                                    processEarthDrilling(p);
                              }
                        }

                        boolean meditate = meditating.getOrDefault(id, false);
                        boolean isFireNation = "fire".equals(nationCache.get(id));
                        boolean isWaterNation = "water".equals(nationCache.get(id));
                        boolean isEarthNation = "earth".equals(nationCache.get(id));

                        if (meditate) {
                              ServerLevel meditationLevel = p.level();
                              double baseX = p.getX();
                              double baseY = p.getY();
                              double baseZ = p.getZ();
                              // The helix climbs to 0.4 above the player's hitbox.
                              double height = p.getBbHeight() + 0.4;
                              for (int i = 0; i < 2; i++) {
                                    double strandOffset = i * Math.PI;
                                    for (int layer = 0; layer < 6; layer++) {
                                          double layerProgress = layer / 6.0;
                                          // Two strands half a turn apart, with 6 points each. The
                                          // points spiral one and a half turns up while the radius
                                          // narrows from 0.9 to 0.65, and the whole helix turns
                                          // 0.12 radians per tick.
                                          double angle = (server.getTickCount() * 0.12) + strandOffset + (layerProgress * Math.PI * 3);
                                          double radius = 0.9 - (layerProgress * 0.3);
                                          double px = baseX + radius * Math.cos(angle);
                                          double pz = baseZ + radius * Math.sin(angle);
                                          double py = baseY + (layerProgress * height);
                                          meditationLevel.sendParticles(ParticleTypes.ENCHANT, px, py, pz, 1, 0.0, 0.01, 0.0, 0.0);
                                    }
                              }
                              for (int i = 0; i < 3; i++) {
                                    // Three end-rod points 120 degrees apart circle at 1.4 blocks,
                                    // turning 0.10 radians per tick.
                                    double angle = (server.getTickCount() * 0.10) + (i * (Math.PI * 2 / 3));
                                    double px = baseX + 1.4 * Math.cos(angle);
                                    double pz = baseZ + 1.4 * Math.sin(angle);
                                    meditationLevel.sendParticles(ParticleTypes.END_ROD, px, baseY + 0.15, pz, 1, 0.0, 0.02, 0.0, 0.0);
                              }
                              if (server.getTickCount() % 60 == 0) meditationLevel.playSound(null, baseX, baseY, baseZ, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6F, 1.4F);

                              Entity seat = meditationSeats.get(id);
                              // Moves the seat to the player each tick, so the seat stays under
                              // them.
                              if (seat != null) seat.setPos(p.getX(), p.getY(), p.getZ());
                        }

                        // Once per second: meditation restores 2.5 health and some food. Fire
                        // players in lava or fire, and water players in water, restore 2 health
                        // and a little food.
                        if (server.getTickCount() % 20 == 0) {
                              if (meditate) {
                                    if (p.getHealth() < p.getMaxHealth()) p.heal(2.5f);
                                    if (p.getFoodData().needsFood()) p.getFoodData().eat(2, 1.5f);
                              }
                              if (isFireNation && (p.isInLava() || isStandingInFire(p))) {
                                    if (p.getHealth() < p.getMaxHealth()) p.heal(2.0f);
                                    if (p.getFoodData().needsFood()) p.getFoodData().eat(1, 0.5f);
                              }
                              if (isWaterNation && p.isInWater()) {
                                    if (p.getHealth() < p.getMaxHealth()) p.heal(2.0f);
                                    if (p.getFoodData().needsFood()) p.getFoodData().eat(1, 0.5f);
                              }
                        }

                        if (isFireNation) {
                              // Every tick a fire player has burning cleared and a hidden 40-tick
                              // Fire Resistance renewed, so they never take fire damage while
                              // online.
                              p.clearFire();
                              p.setRemainingFireTicks(0);
                              p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, false));
                              if (p.isInLava()) {
                                    // A minimum upward speed of 0.08 makes fire players rise
                                    // through lava instead of sinking.
                                    p.setDeltaMovement(p.getDeltaMovement().x, Math.max(p.getDeltaMovement().y, 0.08D), p.getDeltaMovement().z);
                              }
                        }

                        if (isWaterNation && p.isUnderWater()) {
                              p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 40, 0, false, false, false));
                              p.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0, false, false, false));
                              // Night Vision is renewed to 220 ticks every tick while under water,
                              // so it stays well above its ending time.
                              p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false, false));
                        }

                        // Earth players are re-marked every tick, so landing never clears their
                        // mark.
                        if (isEarthNation) fallImmune.add(id);

                        // Regen uses the first matching source only: fire players in lava or fire
                        // gain 1.21875 per tick (24.4 per second), water players in water gain
                        // 0.8125 (16.25 per second), and everyone else gains idle regen unless
                        // flying.
                        double s = stamina.getOrDefault(id, MAX);
                        boolean sittingInFire = isFireNation && (p.isInLava() || isStandingInFire(p));
                        if (sittingInFire) {
                              s = Math.min(MAX, s + 1.21875);
                        }
                        else if (isWaterNation && p.isInWater()) {
                              s = Math.min(MAX, s + 0.8125);
                        }
                        else if (!activeFlying.contains(id) || meditate) {
                              boolean isAirNation = "air".equals(nationCache.get(id));
                              double idleBase = (isAirNation || isEarthNation) ? 2.5 : 1.25;
                              double regen = meditate ? 30.0 : idleBase;
                              // Meditation gives 1.5 per tick, refilling from 0 to 500 in about
                              // 334 ticks. Idle air and earth players gain 0.125 per tick (2.5 per
                              // second); other nations gain half that.
                              s = Math.min(MAX, s + (regen / 20.0));
                        }

                        stamina.put(id, s);

                        // The experience bar shows stamina as a fraction of MAX, so 250 stamina
                        // fills half the bar. The packet is sent every tick while below full and
                        // once per second when full.
                        if (s < MAX) {
                              p.experienceProgress = (float) (s / MAX);
                              p.connection.send(new ClientboundSetExperiencePacket(p.experienceProgress, p.totalExperience, p.experienceLevel));
                        } else if (server.getTickCount() % 20 == 0) {
                              p.connection.send(new ClientboundSetExperiencePacket(p.experienceProgress, p.totalExperience, p.experienceLevel));
                        }

                        if (meditate) {
                              // Meditation freezes motion and fall distance and forces the sitting
                              // pose every tick.
                              p.setDeltaMovement(0, 0, 0);
                              p.fallDistance = 0f;
                              p.setPose(Pose.SITTING);
                              Entity seat = meditationSeats.get(id);
                              // Re-seats the player if the seat is missing or removed, or if they
                              // are not riding it. The pending mounts at the start of the tick run
                              // first, so a newly started seat is already ridden by the time this
                              // check runs.
                              if (seat == null || seat.isRemoved() || !p.isPassengerOfSameVehicle(seat)) startMeditationSeat(p);
                        }

                        // Fire players still marked from a launch leave a flame trail while rising
                        // faster than 0.1.
                        if (fallImmune.contains(id) && isFireNation && p.getDeltaMovement().y > 0.1) {
                              p.level().sendParticles(ParticleTypes.FLAME, p.getX(), p.getY(), p.getZ(), 4, 0.2, 0.2, 0.2, 0.01);
                        }
                        if (activeFlying.contains(id)) {
                              // Keeps a flying air player in the gliding state for as long as they
                              // are in the flying set.
                              if (!p.isFallFlying()) p.startFallFlying();
                        } else if (!meditate && p.isFallFlying()) {
                              // Leave vanilla elytra flight alone
                        }

                        // Flight lasts only one or two ticks after the last payload, because the
                        // set is cleared on every even server tick.
                        if (activeFlying.contains(id) && server.getTickCount() % 2 == 0) activeFlying.remove(id);

                        boolean onGroundNow = p.onGround();
                        boolean wasGrounded = wasOnGround.getOrDefault(id, true);
                        // A landing is on the ground now but not on the previous tick. It clears
                        // the fall mark except for earth players and players with a smash pending,
                        // and resets the fall distance.
                        if (fallImmune.contains(id) && onGroundNow && !wasGrounded) {
                              if (!isEarthNation && !pendingSmash.contains(id)) fallImmune.remove(id);
                              p.fallDistance = 0f;
                        }
                        // Landing resets the air leap allowance.
                        if (onGroundNow && !wasGrounded) hasLeaptThisAir.remove(id);
                        wasOnGround.put(id, onGroundNow);
                  }
            });
      }

      /**
       * Launches the player along their full view direction at strength 1.75 plus a constant 0.6
       * lift, replacing their current motion, and marks them fall-immune. Looking level along +z
       * gives (0, 0.6, 1.75); looking straight up gives (0, 2.35, 0).
       */
      private void performLeapPhysics(ServerPlayer p) {
            float yaw = p.getYRot();
            float pitch = p.getXRot();
            double radYaw = Math.toRadians(yaw);
            double radPitch = Math.toRadians(pitch);
            double strength = 1.75;
            double x = -Math.sin(radYaw) * Math.cos(radPitch) * strength;
            double y = (-Math.sin(radPitch) * strength) + 0.6;
            double z = Math.cos(radYaw) * Math.cos(radPitch) * strength;
            p.setDeltaMovement(x, y, z);
            p.fallDistance = 0f;
            p.hurtMarked = true;
            fallImmune.add(p.getUUID());
      }

      /**
       * Breaks natural stone and soil in a 3x3x3 cube centred about 2 blocks ahead of the block
       * above the player's feet. It is called once per tick while the drill is on.
       */
      private void processEarthDrilling(ServerPlayer p) {
            ServerLevel level = p.level();
            BlockPos center = p.blockPosition().above();
            Vec3 look = p.getLookAngle().normalize();

            level.playSound(null, p.blockPosition(), SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.PLAYERS, 0.8f, 1.2f);

            // The (int) cast cuts each look component toward zero, so a look component below 0.5
            // gives no offset on that axis. Looking level along +z moves the cube 2 blocks in z.
            BlockPos drillTarget = center.offset((int)(look.x * 2), (int)(look.y * 2), (int)(look.z * 2));
            for (int x = -1; x <= 1; x++) {
                  for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                              BlockPos target = drillTarget.offset(x, y, z);
                              BlockState targetState = level.getBlockState(target);
                              if (targetState.is(Blocks.STONE)
                                    || targetState.is(Blocks.DEEPSLATE)
                                    || targetState.is(Blocks.DIRT)
                                    || targetState.is(Blocks.GRASS_BLOCK)
                                    || targetState.is(Blocks.COBBLESTONE)
                                    || targetState.is(Blocks.GRAVEL)
                                    || targetState.is(Blocks.SAND)
                                    || targetState.is(Blocks.ANDESITE)
                                    || targetState.is(Blocks.DIORITE)
                                    || targetState.is(Blocks.GRANITE)
                                    || targetState.is(Blocks.TUFF)) {
                                    // Breaks the block with drops credited to the player. The
                                    // particles use the state read before breaking, so they match
                                    // the broken block.
                                    level.destroyBlock(target, true, p);
                                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, targetState), target.getX(), target.getY(), target.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
                              }
                        }
                  }
            }
      }

      /**
       * Checks only the block at the feet position for fire or soul fire. Fire in a neighbouring
       * block does not count.
       */
      private boolean isStandingInFire(ServerPlayer p) {
            BlockPos feet = p.blockPosition();
            BlockState state = p.level().getBlockState(feet);
            return state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE);
      }

      /**
       * Fires one barrage shot when the timer reaches zero, otherwise counts the timer down. Each
       * shot is a silent, invisible, gravity-free arrow tagged with the element, so the tick loop
       * supplies its visuals and impact. With no entry, or a count of zero, nothing happens.
       */
      private void processElementalBarrage(ServerPlayer p, HashMap<UUID, Integer> queueMap, HashMap<UUID, Integer> timerMap, String element) {
            UUID id = p.getUUID();
            int queued = queueMap.getOrDefault(id, 0);
            if (queued > 0) {
                  int timer = timerMap.getOrDefault(id, 0);
                  if (timer > 0) {
                        timerMap.put(id, timer - 1);
                  } else {
                        float yaw = p.getYRot();
                        float pitch = p.getXRot();
                        double radYaw = Math.toRadians(yaw);
                        double radPitch = Math.toRadians(pitch);
                        double dx = -Math.sin(radYaw) * Math.cos(radPitch);
                        double dy = -Math.sin(radPitch);
                        double dz = Math.cos(radYaw) * Math.cos(radPitch);
                        double speed = 4.0;
                        int interval = 10;
                        Vec3 spawnPos = p.getEyePosition().add(dx * 1.2, dy * 1.2, dz * 1.2);
                        Arrow arrow = EntityType.ARROW.create(p.level(), EntitySpawnReason.TRIGGERED);
                        if (arrow != null) {
                              arrow.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                              // Speed 4 with zero inaccuracy makes the arrow fly in a straight
                              // line along the aim.
                              arrow.shoot(dx, dy, dz, (float) speed, 0.0F);
                              arrow.setNoGravity(true);
                              arrow.setSilent(true);
                              arrow.setInvisible(true);
                              p.level().addFreshEntity(arrow);
                              // Registration in the projectile map is what gives the arrow its
                              // particles and impact handling in the tick loop.
                              elementalProjectiles.put(arrow, element);
                              // A shot counts only if the arrow was created. A failed creation is
                              // retried on the next tick, with the timer still at zero.
                              queued--;
                              if (queued <= 0) {
                                    queueMap.remove(id);
                                    timerMap.remove(id);
                              } else {
                                    queueMap.put(id, queued);
                                    timerMap.put(id, interval);
                              }
                        }
                  }
            }
      }

      /**
       * Draws 4 particles evenly spaced on a 0.5-block circle around the centre. The circle turns
       * 0.8 radians per server tick, so the pattern spins from one tick to the next.
       */
      private void spawnSpiralParticles(ServerLevel level, Vec3 center, ParticleOptions particle, long tick) {
            double radius = 0.5;
            for (int i = 0; i < 4; i++) {
                  double angle = (tick * 0.8) + (i * (Math.PI / 2));
                  double ox = Math.cos(angle) * radius;
                  double oz = Math.sin(angle) * radius;
                  level.sendParticles(particle, center.x + ox, center.y, center.z + oz, 1, 0.0, 0.0, 0.0, 0.0);
            }
      }

      /**
       * Builds a 5-wide, 5-high wall that is thickness layers deep, in front of the player and
       * aligned to their flat facing. It records the placed blocks as the player's one shield.
       */
      private void placeWall(ServerPlayer p, BlockState state, int distance, int thickness, int lifetimeTicks, boolean isLava, boolean isWater) {
            UUID id = p.getUUID();
            // Any earlier wall is torn down first, so a player owns at most one wall.
            removeShield(id);
            ServerLevel level = p.level();
            Vec3 look = p.getLookAngle();
            double horizLen = Math.sqrt(look.x * look.x + look.z * look.z);
            // Looking straight up or down leaves no horizontal direction, so the divisor is set to
            // 1. The direction is then near zero and the wall lands at the player's own position.
            if (horizLen < 0.0001) horizLen = 1.0;
            double dirX = look.x / horizLen;
            double dirZ = look.z / horizLen;
            double rightX = -dirZ;
            double rightZ = dirX;
            // The wall's bottom is one block below foot level for a standing player. Feet at y 64
            // with eyes at 65.62 give y 63.62, which is block 63.
            BlockPos base = BlockPos.containing(p.getX() + (dirX * distance), p.getEyeY() - 2.0, p.getZ() + (dirZ * distance));
            // Lava and water walls are made of barrier blocks. Their visuals and damage come
            // entirely from the tick loop.
            BlockState placeState = (isLava || isWater) ? Blocks.BARRIER.defaultBlockState() : state;
            List<BlockPos> placed = new ArrayList<>();
            for (int layer = 0; layer < thickness; layer++) {
                  double layerX = base.getX() + (dirX * layer);
                  double layerZ = base.getZ() + (dirZ * layer);
                  for (int w = -2; w <= 2; w++) {
                        for (int h = 0; h < 5; h++) {
                              // Each cell is rounded to the nearest block along the right-hand
                              // axis. On diagonals two cells can round to the same block; the
                              // second then fails the empty check and is not recorded twice.
                              int bx = (int) Math.round(layerX + (rightX * w));
                              int bz = (int) Math.round(layerZ + (rightZ * w));
                              BlockPos pos = new BlockPos(bx, base.getY() + h, bz);
                              // Only empty cells and cells holding water or lava are filled, so
                              // existing terrain is never overwritten.
                              if (level.isEmptyBlock(pos) || level.getBlockState(pos).is(Blocks.WATER) || level.getBlockState(pos).is(Blocks.LAVA)) {
                                    level.setBlock(pos, placeState, 3);
                                    placed.add(pos);
                              }
                        }
                  }
            }
            ShieldData data = new ShieldData();
            data.blocks = placed;
            // One hit remaining means the first projectile that reaches a non-ice wall ends it.
            data.hitsRemaining = 1;
            // Expiry is measured in server ticks from placement.
            data.expireTick = level.getServer().getTickCount() + lifetimeTicks;
            data.isLava = isLava;
            data.isWater = isWater;
            data.level = level;
            activeShields.put(id, data);
      }

      /**
       * This removes every recorded position that is not empty, in the level the wall was placed
       * in, then drops the record. A player without a wall is a no-op.
       */
      private void removeShield(UUID id) {
            ShieldData data = activeShields.remove(id);
            if (data != null) {
                  ServerLevel level = data.level;
                  for (BlockPos pos : data.blocks) {
                        if (!level.isEmptyBlock(pos)) level.removeBlock(pos, false);
                  }
            }
      }

      /**
       * The seat is an invisible, unmoving entity that is not living, so no ability hits it. The
       * tick loop mounts it and moves it with the player.
       */
      private void startMeditationSeat(ServerPlayer p) {
            UUID id = p.getUUID();
            // Discarding any earlier seat keeps at most one seat per player.
            Entity old = meditationSeats.remove(id);
            if (old != null) old.discard();
            Entity seat = EntityType.BLOCK_DISPLAY.create(p.level(), EntitySpawnReason.TRIGGERED);
            if (seat == null) return;
            seat.setPos(p.getX(), p.getY(), p.getZ());
            seat.setInvisible(true);
            seat.setNoGravity(true);
            p.level().addFreshEntity(seat);
            meditationSeats.put(id, seat);
            // Mounting is left to the next server tick through pendingMounts, not done here.
            pendingMounts.put(id, seat);
      }

      /**
       * Cancels any pending mount, dismounts the player and discards the seat. Calling it without
       * an active seat only dismounts the player.
       */
      private void stopMeditationSeat(ServerPlayer p) {
            UUID id = p.getUUID();
            pendingMounts.remove(id);
            Entity seat = meditationSeats.remove(id);
            p.stopRiding();
            if (seat != null) seat.discard();
      }

      /**
       * Carries no data; the payload's type alone is the leap request.
       */
      public record LeapPayload() implements CustomPacketPayload {
            public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "leap");
            @Override
            public Type<? extends CustomPacketPayload> type() { return TYPE; }
            /**
             * Static fields are initialised in the order written, so ID has to stay above TYPE,
             * and TYPE above any use of it.
             */
            public static final CustomPacketPayload.Type<LeapPayload> TYPE = new CustomPacketPayload.Type<>(ID);
            /**
             * A unit codec writes no bytes and always decodes to the same instance.
             */
            public static final StreamCodec<RegistryFriendlyByteBuf, LeapPayload> CODEC = StreamCodec.unit(new LeapPayload());
      }

      public record PushPayload() implements CustomPacketPayload {
            public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "push");
            @Override
            public Type<? extends CustomPacketPayload> type() { return TYPE; }
            public static final CustomPacketPayload.Type<PushPayload> TYPE = new CustomPacketPayload.Type<>(ID);
            public static final StreamCodec<RegistryFriendlyByteBuf, PushPayload> CODEC = StreamCodec.unit(new PushPayload());
      }

      public record FlightPayload() implements CustomPacketPayload {
            public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "flight");
            @Override
            public Type<? extends CustomPacketPayload> type() { return TYPE; }
            public static final CustomPacketPayload.Type<FlightPayload> TYPE = new CustomPacketPayload.Type<>(ID);
            public static final StreamCodec<RegistryFriendlyByteBuf, FlightPayload> CODEC = StreamCodec.unit(new FlightPayload());
      }

      public record MeditationPayload() implements CustomPacketPayload {
            public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "meditate");
            @Override
            public Type<? extends CustomPacketPayload> type() { return TYPE; }
            public static final CustomPacketPayload.Type<MeditationPayload> TYPE = new CustomPacketPayload.Type<>(ID);
            public static final StreamCodec<FriendlyByteBuf, MeditationPayload> CODEC = StreamCodec.unit(new MeditationPayload());
      }

      public record VoidBurstPayload() implements CustomPacketPayload {
            public static final Identifier ID = Identifier.fromNamespaceAndPath("emove", "void_burst");
            @Override
            public Type<? extends CustomPacketPayload> type() { return TYPE; }
            public static final CustomPacketPayload.Type<VoidBurstPayload> TYPE = new CustomPacketPayload.Type<>(ID);
            public static final StreamCodec<RegistryFriendlyByteBuf, VoidBurstPayload> CODEC = StreamCodec.unit(new VoidBurstPayload());
      }

      /**
       * One wall's record: its placed positions, its level, its end tick, its hit budget, and
       * whether it is a barrier wall that behaves as lava or water.
       */
      private static class ShieldData {
            /**
             * Only positions this wall actually filled. If no block could be placed the list is
             * empty, and the tick loop drops the record.
             */
            List<BlockPos> blocks;
            /**
             * Decreases by one for each projectile caught by a non-ice wall; the wall is removed
             * at zero.
             */
            int hitsRemaining;
            long expireTick;
            boolean isLava = false;
            boolean isWater = false;
            /**
             * The level the wall was placed in. Removal and damage use it even after the owner
             * changes level.
             */
            ServerLevel level;
      }

      /**
       * A push's visual state, advanced once per tick by the tick loop until its counter passes
       * 16.
       */
      private static class PushVfxData {
            Vec3 origin;
            Vec3 pushDir;
            /**
             * Captured at cast time. Targets are looked up again each tick, so ones that are gone
             * are skipped.
             */
            List<UUID> targets; // entity UUIDs that were hit
            /**
             * Ticks already played. It selects the compress, burst or travel phase.
             */
            int tick = 0;
      }

      /**
       * Instance fields are initialised in the order written, before the constructor runs, and
       * onInitialize runs only after construction. These two maps therefore exist before any
       * handler uses them, wherever they appear in the class.
       */
      private final HashMap<UUID, ShieldData> activeShields = new HashMap<>();
      private final HashMap<UUID, PushVfxData> activePushVfx = new HashMap<>();
}

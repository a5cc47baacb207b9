/*
 * Starts a new world once and checks what the start registered: the clientbound payloads and their
 * receivers, the 24 server payload receivers, the rebirth stone item, the key bindings, the HUD
 * elements and the classes the Agent reports as woven. Keys and HUD elements are compared as
 * ordered lists, so a change in registration order fails the test.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.item.RebirthStoneItem;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import standin.Agent;

/** The game's start loads the mod the way Fabric does. */
class LoadingTest {
    /**
     * Builds an id in the "emove" namespace.
     */
    private static Identifier emove(String path) { return Identifier.fromNamespaceAndPath("emove", path); }

    @Test
    void startRegistersPayloadsItemKeysHudAndWeavesTheMixins() {
        Play.newWorld();

        // Compared as a set, so these three must be exactly the clientbound payload paths.
        assertEquals(Set.of("open_nation_gui", "sync_nation", "cooldown_sync"),
                PayloadTypeRegistry.clientboundPlay().ids().stream().map(Identifier::getPath).collect(Collectors.toSet()));
        for (Identifier id : PayloadTypeRegistry.clientboundPlay().ids()) assertNotNull(ClientPlayNetworking.receiver(id), id.toString());
        for (String path : List.of("choose_nation", "leap", "push", "flight", "meditate", "void_burst", "air_tornado", "air_dodge",
                "fireball", "rocket_jump", "fire_aoe", "fire_wall", "combustion_beam", "water_leap", "water_phase", "water_stun",
                "water_wall", "water_heal", "ice_shard_storm", "earth_drill", "cobble_wall", "bedrock_awakening", "seismic_smash", "earth_rage")) {
            assertNotNull(ServerPlayNetworking.receiver(emove(path)), path);
        }

        assertInstanceOf(RebirthStoneItem.class, BuiltInRegistries.ITEM.getValue(emove("rebirth_stone")));

        // Keeps only the keys in the emove:main category, each shown as its bound key and
        // translated name, in registration order.
        List<String> keys = Minecraft.getInstance().options.keyMappings.stream()
                .filter(k -> k.getCategory().id().equals(emove("main")))
                .map(k -> k.getTranslatedKeyMessage().getString() + " " + net.minecraft.network.chat.Component.translatable(k.getName()).getString())
                .toList();
        assertEquals(List.of("key.keyboard.left.alt Ability 1", "key.keyboard.right.alt Ability 2", "key.mouse.middle Ability 3",
                "key.keyboard.g Ability G", "key.keyboard.z Ability Z", "key.keyboard.v Ability V", "key.keyboard.x Dodge"), keys);

        // The ability HUD must come directly after the hotbar, and no other element may be
        // registered.
        assertEquals(List.of("minecraft:hotbar", "emove:ability_hud"),
                HudElementRegistry.elements().stream().map(e -> e.getKey().toString()).toList());

        // containsAll allows other woven classes. Camera is the target of CameraZoomMixin.
        assertTrue(Agent.woven().containsAll(Set.of("net.minecraft.world.entity.Mob", "net.minecraft.world.entity.player.Player",
                "net.minecraft.client.Camera")), Agent.woven().toString());
    }
}

// Stand-in for Minecraft's SoundEvents (stubs/: Minecraft is served by no registry): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    /**
     * Each sound here holds only a short name, where Minecraft's sounds carry a namespaced id.
     */
    public static final SoundEvent BLAZE_SHOOT = new SoundEvent("blaze_shoot");
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent("generic_splash");
    public static final SoundEvent IRON_GOLEM_ATTACK = new SoundEvent("iron_golem_attack");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = new SoundEvent("player_attack_knockback");
    public static final SoundEvent PHANTOM_FLAP = new SoundEvent("phantom_flap");
    public static final SoundEvent ELYTRA_FLYING = new SoundEvent("elytra_flying");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = new SoundEvent("elder_guardian_curse");
    public static final SoundEvent GLASS_BREAK = new SoundEvent("glass_break");
    public static final SoundEvent FIRE_AMBIENT = new SoundEvent("fire_ambient");
    public static final SoundEvent WATER_AMBIENT = new SoundEvent("water_ambient");
    public static final SoundEvent BUBBLE_COLUMN_BUBBLE_POP = new SoundEvent("bubble_column_bubble_pop");
    public static final SoundEvent STONE_BREAK = new SoundEvent("stone_break");
    public static final SoundEvent STONE_PLACE = new SoundEvent("stone_place");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("amethyst_block_chime");
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT = new SoundEvent("ui_stonecutter_take_result");
    /**
     * Holder.direct makes unregistered holders, unlike Minecraft's registry references.
     */
    public static final Holder<SoundEvent> TRIDENT_THUNDER = Holder.direct(new SoundEvent("trident_thunder"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(new SoundEvent("generic_explode"));
    public static final Holder<SoundEvent> BREEZE_WIND_CHARGE_BURST = Holder.direct(new SoundEvent("breeze_wind_charge_burst"));
}

// Stand-in for Minecraft's Player (stubs/: Minecraft is served by no registry): profile, XP bar, food and the
// mining speed of the bare hand (divided by 5 underwater and by 5 off the ground, as vanilla does).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import standin.Log;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final FoodData foodData = new FoodData();
    public float experienceProgress;
    public int totalExperience;
    public int experienceLevel;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public FoodData getFoodData() { return foodData; }

    public float getDestroySpeed(BlockState state) {
        float speed = 1.0F;
        if (isUnderWater()) speed /= 5.0F;
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    public void startFallFlying() { setFallFlying(true); }

    @Override protected float getEyeHeight() { return 1.62F; }

    /** A player who dies stays in the world. */
    @Override protected void die() { Log.event(this + " died"); }

    @Override public String toString() { return gameProfile.name(); }
}

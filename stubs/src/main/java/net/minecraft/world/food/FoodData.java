// Stand-in for Minecraft's FoodData (stubs/: Minecraft is served by no registry): the hunger level, 0 to 20
// (saturation is not kept).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public boolean needsFood() { return foodLevel < 20; }

    public void eat(int food, float saturationModifier) { foodLevel = Math.min(20, foodLevel + food); }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
}

// Stand-in for Minecraft's AxeItem (stubs/: Minecraft is served by no registry).
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) { super(properties); }
}

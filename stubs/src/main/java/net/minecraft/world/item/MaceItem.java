// Stand-in for Minecraft's MaceItem (stubs/: Minecraft is served by no registry).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) { super(properties); }
}

// Stand-in for Minecraft's TridentItem (stubs/: Minecraft is served by no registry).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}

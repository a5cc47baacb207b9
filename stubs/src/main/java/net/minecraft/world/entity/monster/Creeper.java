// Stand-in for Minecraft's Creeper (stubs/: Minecraft is served by no registry): a mob with the plain AI of Mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
}

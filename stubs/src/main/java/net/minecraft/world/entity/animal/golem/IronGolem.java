// Stand-in for Minecraft's IronGolem (stubs/: Minecraft is served by no registry): a mob with the plain AI of Mob.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }
}

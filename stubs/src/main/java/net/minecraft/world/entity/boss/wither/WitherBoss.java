// Stand-in for Minecraft's WitherBoss (stubs/: Minecraft is served by no registry): a mob with the plain AI of Mob.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }
}

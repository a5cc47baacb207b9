// Stand-in for Minecraft's ElderGuardian (stubs/: Minecraft is served by no registry): a mob with the plain AI of Mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElderGuardian extends Guardian {
    public ElderGuardian(EntityType<? extends ElderGuardian> type, Level level) { super(type, level); }
}

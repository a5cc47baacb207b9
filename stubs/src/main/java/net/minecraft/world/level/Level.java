// Stand-in for Minecraft's Level (stubs/: Minecraft is served by no registry): one flat world (bedrock at y 0,
// stone to 60, dirt 61-62, grass 63, air above) whose changed blocks live in a map, and the list of its entities.
// Sounds and explosions are recorded, not simulated.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Log;

public class Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();

    public enum ExplosionInteraction { BLOCK, MOB }

    public boolean isClientSide() { return false; }

    public MinecraftServer getServer() { return null; }

    private static BlockState generated(int y) {
        if (y == 0) return Blocks.BEDROCK.defaultBlockState();
        if (y > 0 && y <= 60) return Blocks.STONE.defaultBlockState();
        if (y == 61 || y == 62) return Blocks.DIRT.defaultBlockState();
        if (y == 63) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, generated(pos.getY())); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        Log.block(old + " -> " + state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Breaks the block; the stand-in drops no items. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return !isEmptyBlock(pos) && removeBlock(pos, false);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** The position just above the highest block that is solid or holds a fluid. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            BlockState s = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (s.getBlock().isSolid() || s.getBlock().isFluid()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        Log.event("+ " + entity.getType() + " at " + entity.position());
        return true;
    }

    /** The entities that are still in the world, in the order they joined. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntities(null, box)) {
            if (type.isInstance(e) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) { Log.sound(sound.name()); }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) { Log.sound(sound.name()); }

    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
        Log.sound(sound.value().name());
    }

    /** Recorded only: the stand-in breaks no blocks and hurts no one with an explosion. */
    public void explode(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        Log.event("explosion of power " + power + " at " + new Vec3(x, y, z));
    }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return damageSources; }

    /** One server tick of every entity; those added during it tick from the next one. */
    public void tickEntities() {
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}

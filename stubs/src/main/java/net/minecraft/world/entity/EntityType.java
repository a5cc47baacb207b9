// Stand-in for Minecraft's EntityType (stubs/: Minecraft is served by no registry): the kinds of entity the mod
// creates and the console spawns, with their sizes.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    /**
     * A null factory makes create throw for players, where Minecraft's player factory returns
     * null.
     */
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F);
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", LargeFireball::new, 1.0F, 1.0F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Display.BlockDisplay::new, 0.0F, 0.0F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Drowned> DROWNED = register("drowned", Drowned::new, 0.6F, 1.95F);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0F, 8.0F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F);
    public static final EntityType<Ghast> GHAST = register("ghast", Ghast::new, 4.0F, 4.0F);
    public static final EntityType<Guardian> GUARDIAN = register("guardian", Guardian::new, 0.85F, 0.85F);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, 2.0F, 2.0F);
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", MagmaCube::new, 0.52F, 0.52F);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, 0.9F, 0.5F);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6F, 1.95F);
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", PiglinBrute::new, 0.6F, 1.95F);

    private final String id;
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(String id, EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(id, factory, width, height);
        BY_ID.put(id, type);
        return type;
    }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id));
    }

    /**
     * The reason is ignored and nothing checks whether the type is enabled, which Minecraft does
     * before creating.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    /** Creates the entity at the middle of the block's bottom and hands it to the consumer. */
    public T create(Level level, Consumer<T> consumer, BlockPos pos, EntitySpawnReason reason, boolean offsetY, boolean offsetYMore) {
        T entity = create(level, reason);
        // offsetY and offsetYMore are ignored and the yaw stays 0; Minecraft raises the entity
        // when offsetY is set and gives it a random yaw.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        consumer.accept(entity);
        return entity;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override public String toString() { return id; }
}

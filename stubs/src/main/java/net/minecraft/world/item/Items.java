// Stand-in for Minecraft's Items (stubs/: Minecraft is served by no registry): the items the mod shows and the
// weapons the console hands out, registered by id.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", Item::new);
    /**
     * Wind charge, fire charge and water bucket are plain Items here, so using one passes; the
     * game gives these three item classes that act when used.
     */
    public static final Item WIND_CHARGE = register("wind_charge", Item::new);
    public static final Item FIRE_CHARGE = register("fire_charge", Item::new);
    public static final Item WATER_BUCKET = register("water_bucket", Item::new);
    public static final Item COBBLESTONE = register("cobblestone", Item::new);
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new);
    public static final Item IRON_AXE = register("iron_axe", AxeItem::new);
    public static final Item MACE = register("mace", MaceItem::new);
    public static final Item TRIDENT = register("trident", TridentItem::new);

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id, factory.apply(new Item.Properties().setId(ResourceKey.create(BuiltInRegistries.ITEM.key(), id))));
    }
}

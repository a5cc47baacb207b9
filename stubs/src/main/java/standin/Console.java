// Stand-in host: the game's console. It starts the stand-in game on a world folder, loads the mod, reads commands
// from standard input and prints what happened after each one.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game, this console drives client and server in one process, with no real connection
 * between them; most commands act directly on the server's world and player.
 */
public final class Console {
    static final String USAGE = "commands: join NAME | leave | press KEY | release KEY | tap KEY (press, tick, release, tick) | click X Y | tick [N] | look YAW PITCH"
            + " | tp X Y Z | spawn TYPE X Y Z | setblock X Y Z BLOCK | give ITEM [N] | use | hit MOB|ITEM DAMAGE | health N"
            + " | food N | show | list | hud | restart | quit  (KEY: left.alt right.alt mouse.middle g z v x space escape f1;"
            + " X Y Z may be ~ or ~N, relative to you; several commands may share a line, split by ;)";

    private final Path worldDir;
    private Game game;

    public Console(Path worldDir) {
        this.worldDir = worldDir;
        this.game = Game.start(worldDir);
    }

    public Game game() { return game; }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: play.sh WORLD_FOLDER");
            System.exit(2);
        }
        Console console = new Console(Path.of(args[0]));
        System.out.print(console.loaded());
        System.out.println("world " + console.worldDir.toAbsolutePath() + "; type help for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            System.out.print(console.run(line));
            System.out.flush();
        }
    }

    /** What the mod registered when it loaded. */
    public String loaded() {
        StringBuilder out = new StringBuilder("loaded mods: " + Game.loadedMods() + "\n");
        out.append("mixins woven into: ").append(Agent.woven()).append('\n');
        out.append("serverbound payloads: ").append(sorted(PayloadTypeRegistry.serverboundPlay().ids())).append('\n');
        out.append("clientbound payloads: ").append(sorted(PayloadTypeRegistry.clientboundPlay().ids())).append('\n');
        out.append("items: ").append(BuiltInRegistries.ITEM.entries().keySet().stream()
                .filter(id -> !id.namespace().equals("minecraft")).map(Identifier::toString).collect(Collectors.joining(", "))).append('\n');
        for (KeyMapping k : game.client.options.keyMappings) {
            out.append("key mapping ").append(net.minecraft.network.chat.Component.translatable(k.getName()).getString())
                    .append(" [").append(k.getTranslatedKeyMessage().getString()).append("] in ")
                    .append(k.getCategory().label().getString()).append('\n');
        }
        out.append("hud: ").append(HudElementRegistry.elements().stream().map(e -> e.getKey().toString()).collect(Collectors.joining(", "))).append('\n');
        return out.toString();
    }

    private static String sorted(java.util.Collection<Identifier> ids) {
        return ids.stream().map(Identifier::toString).sorted().collect(Collectors.joining(", "));
    }

    /** Runs one line of commands and returns what happened. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        for (String command : line.split(";")) {
            String[] a = command.trim().split("\\s+");
            if (a[0].isEmpty()) continue;
            try {
                out.append(execute(a));
            } catch (RuntimeException e) {
                if (!(e instanceof IllegalArgumentException) && !(e instanceof IndexOutOfBoundsException)) throw e;
                out.append("? ").append(e.getMessage() == null ? e : e.getMessage()).append('\n').append(USAGE).append('\n');
            }
            out.append(Log.drain());
        }
        return out.toString();
    }

    private ServerPlayer player() {
        // The client's player here is the server's ServerPlayer object itself, while the game's
        // client holds its own LocalPlayer apart from the server's ServerPlayer; so "join first"
        // covers both no player and a client player of any other class.
        if (!(game.client.player instanceof ServerPlayer p)) throw new IllegalArgumentException("join first");
        return p;
    }

    private static double coord(String s, double base) {
        if (s.startsWith("~")) return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }

    private Vec3 position(String[] a, int from) {
        Vec3 base = game.client.player == null ? Vec3.ZERO : game.client.player.position();
        return new Vec3(coord(a[from], base.x), coord(a[from + 1], base.y), coord(a[from + 2], base.z));
    }

    private static InputConstants.Key key(String name) {
        InputConstants.Key key = InputConstants.getKey(name);
        if (key == null) throw new IllegalArgumentException("no key " + name);
        return key;
    }

    private String execute(String[] a) {
        switch (a[0]) {
            case "help" -> { return USAGE + "\n"; }
            case "join" -> game.join(a[1]);
            case "leave" -> game.leave(player());
            case "press" -> press(key(a[1]));
            case "release" -> KeyMapping.set(key(a[1]), false);
            case "tap" -> {
                press(key(a[1]));
                game.tick();
                KeyMapping.set(key(a[1]), false);
                game.tick();
            }
            case "click" -> {
                game.mouseX = Integer.parseInt(a[1]);
                game.mouseY = Integer.parseInt(a[2]);
                if (game.client.screen == null) return "no screen is open\n";
                game.frame();
                game.client.screen.mouseClicked(new MouseButtonEvent(game.mouseX, game.mouseY, 0), false);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) game.tick();
            }
            case "look" -> {
                player().setYRot(Float.parseFloat(a[1]));
                player().setXRot(Float.parseFloat(a[2]));
            }
            case "tp" -> {
                Vec3 to = position(a, 1);
                player().teleportTo(to.x, to.y, to.z);
            }
            case "spawn" -> {
                EntityType<?> type = EntityType.byString(a[1]).orElseThrow(() -> new IllegalArgumentException("no entity type " + a[1]));
                if (type == EntityType.PLAYER) throw new IllegalArgumentException("players join");
                Vec3 at = position(a, 2);
                Entity e = type.create(game.server.overworld(), EntitySpawnReason.TRIGGERED);
                e.setPos(at.x, at.y, at.z);
                // The mob is added with no spawn finalisation, while the game's summon command
                // runs a mob's finalizeSpawn first, so spawn-time setup such as random equipment
                // is left out.
                game.server.overworld().addFreshEntity(e);
            }
            case "setblock" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[4]));
                if (block == null) throw new IllegalArgumentException("no block " + a[4]);
                game.server.overworld().setBlock(BlockPos.containing(position(a, 1)), block.defaultBlockState(), 3);
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1]));
                if (item == null) throw new IllegalArgumentException("no item " + a[1]);
                player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
            }
            case "use" -> {
                ServerPlayer p = player();
                // Item.use is called straight on the server player, bypassing the game mode path
                // the game takes, so its checks, such as the item cooldown, are not made.
                return "use: " + p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND) + ", holding " + p.getMainHandItem() + "\n";
            }
            case "hit" -> hit(a[1], Float.parseFloat(a[2]));
            case "health" -> player().setHealth(Float.parseFloat(a[1]));
            case "food" -> player().getFoodData().setFoodLevel(Integer.parseInt(a[1]));
            case "show" -> { return describe(player()) + "\n"; }
            case "list" -> {
                StringBuilder out = new StringBuilder();
                for (Entity e : game.server.overworld().getAllEntities()) out.append(describe(e)).append('\n');
                return out.toString();
            }
            case "hud" -> { return hud(game.frame()); }
            case "restart" -> {
                // Only the server is replaced: Game.start loads the mods just once in a process,
                // so registries, entrypoints and their static maps carry over into the new server.
                game = Game.start(worldDir);
                return "server restarted on " + worldDir + "; join again\n";
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
        return "";
    }

    private void press(InputConstants.Key key) {
        // Escape goes only to an open screen; with no screen open nothing opens a pause menu,
        // unlike the game.
        if (key.value() == InputConstants.KEY_ESCAPE && game.client.screen != null) game.client.screen.keyPressed(key.value());
        if (key.value() == InputConstants.KEY_F1) game.client.options.hideGui = !game.client.options.hideGui;
        KeyMapping.set(key, true);
    }

    /** The player is hit by a mob of that type, or by a player holding that item, standing beside them. */
    private void hit(String source, float damage) {
        ServerPlayer p = player();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(source));
        if (item != null) {
            // The attacker is built only to name the damage source and is never added to the world
            // or the player list, unlike the game, where an attacker is present in the world.
            ServerPlayer attacker = new ServerPlayer(p.level(), new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Attacker"));
            attacker.setPos(p.getX() + 1, p.getY(), p.getZ());
            attacker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            p.hurt(p.level().damageSources().playerAttack(attacker), damage);
            return;
        }
        EntityType<?> type = EntityType.byString(source).orElseThrow(() -> new IllegalArgumentException("no mob or item " + source));
        // As with the item attacker, the mob is created and placed beside the player but never
        // added to the world.
        if (!(type.create(p.level(), EntitySpawnReason.TRIGGERED) instanceof Mob mob)) throw new IllegalArgumentException(source + " is no mob");
        mob.setPos(p.getX() + 1, p.getY(), p.getZ());
        p.hurt(p.level().damageSources().mobAttack(mob), damage);
    }

    private String describe(Entity e) {
        StringJoiner j = new StringJoiner(" | ");
        j.add(e + " at " + e.position() + " motion " + e.getDeltaMovement() + (e.onGround() ? " on ground" : " in the air")
                + String.format(" look %.0f %.0f", e.getYRot(), e.getXRot()));
        if (e instanceof LivingEntity l) {
            j.add(String.format("health %.1f/%.0f", l.getHealth(), l.getMaxHealth()));
            if (!l.getActiveEffectsMap().isEmpty()) j.add("effects " + l.getActiveEffectsMap().values());
            if (!l.getMainHandItem().isEmpty()) j.add("holding " + l.getMainHandItem());
        }
        if (e instanceof Player p) {
            j.add("food " + p.getFoodData().getFoodLevel() + String.format(" | xp bar %.3f", p.experienceProgress) + " | pose " + p.getPose()
                    + String.format(" | mining speed %.2f", p.getDestroySpeed(p.level().getBlockState(p.blockPosition().below()))));
            j.add("camera " + game.client.options.getCameraType());
            modState(p, j);
        }
        if (e instanceof Mob m && m.getTarget() != null) j.add("target " + m.getTarget());
        if (e.getRemainingFireTicks() > 0) j.add("on fire " + e.getRemainingFireTicks() + " ticks");
        if (e.fallDistance > 0) j.add(String.format("fall distance %.2f", e.fallDistance));
        if (e.getVehicle() != null) j.add("riding " + e.getVehicle());
        if (e.isInvisible()) j.add("invisible");
        return j.toString();
    }

    /** The player's entries in the public per-player maps of the mod's main entrypoints (a debug view). */
    private void modState(Player p, StringJoiner j) {
        for (Object entrypoint : Game.mainEntrypoints()) {
            for (Field f : entrypoint.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || !Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    Object v = ((Map<?, ?>) f.get(null)).get(p.getUUID());
                    if (v != null) j.add(f.getName() + " " + v);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /** The frame's text, a line per row from top to bottom, with the fills drawn on that row. */
    private String hud(GuiGraphicsExtractor g) {
        StringBuilder out = new StringBuilder();
        if (game.client.screen != null) out.append("screen: ").append(game.client.screen.getTitle().getString()).append('\n');
        TreeMap<Integer, TreeMap<Float, String>> rows = new TreeMap<>();
        for (GuiGraphicsExtractor.Text t : g.texts) rows.computeIfAbsent(Math.round(t.y()), y -> new TreeMap<>()).put(t.x(), t.text());
        rows.forEach((y, texts) -> {
            out.append("  ").append(String.join(" ", texts.values()));
            StringJoiner fills = new StringJoiner(", ", "   [fills ", "]").setEmptyValue("");
            for (GuiGraphicsExtractor.Fill f : g.fills) {
                if (f.y1() <= y && y < f.y2()) fills.add(String.format("%.0fw #%08X", f.x2() - f.x1(), f.color()));
            }
            out.append(fills).append('\n');
        });
        if (!g.items.isEmpty()) out.append("  items ").append(g.items).append('\n');
        if (game.client.player != null) out.append(String.format("camera %s, %.2f blocks behind%n", game.client.options.getCameraType(), game.camera.getDistance()));

        return out.toString();
    }
}

// Stand-in host: records what happened in the game (chat, packets, damage, blocks, entities, particles, sounds) so
// the console can print it after each command.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public final class Log {
    private static final Map<String, Integer> events = new LinkedHashMap<>();
    private static final Map<String, String> latest = new LinkedHashMap<>();
    private static final Map<String, Integer> blocks = new TreeMap<>();
    private static final Map<String, Integer> particles = new TreeMap<>();
    private static final Map<String, Integer> sounds = new TreeMap<>();

    private Log() {}

    /** One line; the same line again is counted, not repeated. */
    public static void event(String line) { events.merge(line, 1, Integer::sum); }

    /** A value sent again and again (the XP bar): only the count and the last value are kept. */
    public static void latest(String what, String value) {
        event(what);
        latest.put(what, value);
    }

    public static void block(String change) { blocks.merge(change, 1, Integer::sum); }
    public static void particle(String name, int count) { particles.merge(name, count, Integer::sum); }
    public static void sound(String name) { sounds.merge(name, 1, Integer::sum); }

    /** Everything recorded since the last call, one item a line, and forgets it. */
    public static String drain() {
        StringBuilder out = new StringBuilder();
        events.forEach((line, n) -> {
            out.append(line);
            if (latest.containsKey(line)) out.append(" (last ").append(latest.get(line)).append(')');
            out.append(n > 1 ? " x" + n : "").append('\n');
        });
        section(out, "blocks", blocks);
        section(out, "particles", particles);
        section(out, "sounds", sounds);
        events.clear();
        latest.clear();
        blocks.clear();
        particles.clear();
        sounds.clear();
        return out.toString();
    }

    private static void section(StringBuilder out, String title, Map<String, Integer> counts) {
        if (counts.isEmpty()) return;
        StringJoiner j = new StringJoiner(", ", title + ": ", "\n");
        counts.forEach((k, n) -> j.add(k + " x" + n));
        out.append(j);
    }
}

// Stand-in for Minecraft's RandomSource (stubs/: Minecraft is served by no registry).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double nextDouble();

    static RandomSource create() { return new Random()::nextDouble; }
}

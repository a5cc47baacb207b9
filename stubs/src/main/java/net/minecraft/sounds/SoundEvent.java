// Stand-in for Minecraft's SoundEvent (stubs/: Minecraft is served by no registry); sounds are recorded, not played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
    @Override public String toString() { return name; }
}

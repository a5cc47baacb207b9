// Stand-in for Minecraft's MobEffectInstance (stubs/: Minecraft is served by no registry): an effect with its
// remaining ticks (-1 never ends) and amplifier (level - 1).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == -1; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { return isInfiniteDuration() || --duration > 0; }

    @Override public String toString() {
        return effect.value() + " " + (amplifier + 1) + (isInfiniteDuration() ? " (endless)" : " (" + duration + " ticks)");
    }
}

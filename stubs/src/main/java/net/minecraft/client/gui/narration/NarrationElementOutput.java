// Stand-in for Minecraft's NarrationElementOutput (stubs/: Minecraft is served by no registry): what the narrator
// reads for a widget.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}

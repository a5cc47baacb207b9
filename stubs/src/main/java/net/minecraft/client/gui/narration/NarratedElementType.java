// Stand-in for Minecraft's NarratedElementType (stubs/: Minecraft is served by no registry).
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }

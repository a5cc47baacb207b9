// Stand-in for Minecraft's GuiGraphicsExtractor (stubs/: Minecraft is served by no registry): it records the text,
// fills and items a frame is given, at their screen positions after the pose (a JOML stack), instead of drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public record Text(float x, float y, String text, int color) {}
    public record Fill(float x1, float y1, float x2, float y2, int color) {}

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<String> items = new ArrayList<>();

    public Matrix3x2fStack pose() { return pose; }

    private Vector2f at(int x, int y) { return pose.transformPosition(new Vector2f(x, y)); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = at(x1, y1);
        Vector2f b = at(x2, y2);
        fills.add(new Fill(a.x, a.y, b.x, b.y, color));
    }

    /** The recording keeps no clip: what is drawn inside a scissor is recorded whole. */
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f a = at(x, y);
        texts.add(new Text(a.x, a.y, text, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void item(ItemStack stack, int x, int y) { items.add(stack.getItem().toString()); }
}

/*
 * Shows a picker of nations as stacked clickable cards built from the options array each time init
 * runs. Clicking a hovered card sends that card's id to the server and closes the screen, which is
 * the only way out.
 */
package com.example.client;

import com.example.NationPayloads;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Nation picker screen.
 * Four cards. No ESC to dismiss — must choose.
 * Clicking a card sends ChooseNationPayload.
 */
public class NationSelectScreen extends Screen {

    /**
     * id is what the server receives and matches the strings MovementHandler compares clientNation
     * with; color is ARGB with full alpha, used for the accent bar and text.
     */
    private record NationOption(String id, String label, ItemStack icon, int color) {}

    private final NationOption[] options = {
        new NationOption("air",   "Air Nomads",     new ItemStack(Items.WIND_CHARGE),    0xFFB9F2FF),
        new NationOption("fire",  "Fire Nation",    new ItemStack(Items.FIRE_CHARGE),    0xFFFF7A3C),
        new NationOption("water", "Water Tribe",    new ItemStack(Items.WATER_BUCKET),   0xFF4FC3F7),
        new NationOption("earth", "Earth Kingdom",  new ItemStack(Items.COBBLESTONE),    0xFF8D6E63),
    };

    private final List<Card> cards = new ArrayList<>();

    public NationSelectScreen() {
        super(Component.literal("Choose Your Nation"));
    }

    @Override
    protected void init() {
        // Clearing first stops stale cards from piling up in the list when init runs again, so
        // clicks are checked only against current cards.
        cards.clear();
        int cardW = 240;
        int cardH = 40;
        int gap   = 10;
        // Cards are centred horizontally and stacked 50 px apart. Example: a width of 400 gives
        // startX 200 - 120 = 80 and card tops at 60, 110, 160 and 210.
        int startX = width / 2 - cardW / 2;
        int startY = 60;

        for (int i = 0; i < options.length; i++) {
            NationOption opt = options[i];

            Card card = new Card(
                startX, startY + i * (cardH + gap),
                cardW, cardH,
                opt
            );
            cards.add(card);
            addRenderableWidget(card);
        }
    }

    private void choose(String id) {
        ClientPlayNetworking.send(new NationPayloads.ChooseNationPayload(id));
        onClose();
    }

    // Disable ESC — must pick a nation
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button on a hovered card selects it and consumes the click; the first hovered
        // card in list order wins, and other clicks go to the default handling.
        for (Card card : cards) {
            if (card.isHovered()) {
                card.select();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Title
        graphics.text(font, title, width / 2 - font.width(title) / 2, 20, 0xFFFFFFFF, false);
    }

    // -----------------------------------------------------------------------
    // Card widget
    // -----------------------------------------------------------------------

    private class Card extends AbstractWidget {
        private final NationOption option;
        private boolean selected = false;

        protected Card(int x, int y, int w, int h, NationOption option) {
            super(x, y, w, h, Component.literal(option.label()));
            this.option = option;
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            boolean hover = isHovered();
            // Alpha 0xAA on hover against 0x77 otherwise darkens the card under the pointer.
            int bgColor   = hover ? 0xAA000000 : 0x77000000;
            int accent    = option.color();

            // Background
            graphics.fill(getX(), getY(), getX() + width, getY() + height, bgColor);
            // Left accent bar
            graphics.fill(getX(), getY(), getX() + 3, getY() + height, accent);
            // Icon
            graphics.item(option.icon(), getX() + 6, getY() + 10);
            // Label
            graphics.text(font, option.label(), getX() + 28, getY() + 14, accent, false);
            // Selected indicator
            if (selected) {
                graphics.text(font, "SELECTED", getX() + width - 70, getY() + 14, accent, false);
            }
        }

        /**
         * Marks the card, sends the option's id and closes the enclosing screen straight away.
         */
        public void select() {
            selected = true;
            ClientPlayNetworking.send(new NationPayloads.ChooseNationPayload(option.id()));
            NationSelectScreen.this.onClose();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narration) {
            defaultButtonNarrationText(narration);
        }
    }
}

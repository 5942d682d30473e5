// Stand-in for the host: a chat style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, underline and click action of a chat text. */
public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
    public Style withColor(ChatFormatting color) {
        return new Style(color, underlined, clickEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent);
    }
}

// Stand-in for the host: a chat text with its style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

/** A chat text. */
public final class Component {
    private final String text;
    private Style style = new Style(null, false, null);

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /** Changes the style. */
    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public String getString() {
        return text;
    }
}

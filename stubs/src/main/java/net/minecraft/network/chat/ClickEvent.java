// Stand-in for the host: what a click on a chat text does.
package net.minecraft.network.chat;

import java.net.URI;

/** A click action. */
public interface ClickEvent {
    /** Opens a link. */
    record OpenUrl(URI uri) implements ClickEvent {
    }
}

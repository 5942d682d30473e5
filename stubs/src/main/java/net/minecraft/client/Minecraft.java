// Stand-in for the host: the Minecraft client, holding what the launcher sets.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

/** The client: its player, level, server and language. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Tasks for the next tick, run by the launcher. */
    public final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public volatile ServerData server;
    public volatile LanguageManager languages = new LanguageManager("en_us");

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the game thread, at the next tick. */
    public void execute(Runnable task) {
        // Always queued for the next tick here, even when called on the game thread, where
        // Minecraft would run the task at once.
        tasks.add(task);
    }

    /** The server joined, or null. */
    public ServerData getCurrentServer() {
        return server;
    }

    public LanguageManager getLanguageManager() {
        return languages;
    }

    /** The UI language, by its code. */
    public record LanguageManager(String getSelected) {
    }
}

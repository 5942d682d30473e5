// Stand-in for the host: the Minecraft client's launcher. It does Fabric Loader's start, then the game's
// part (joining a server, chunks that the server sends, ticks, chat) from lines typed on standard input.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Starts the mods that a {@code fabric.mod.json} on the class path names, then plays the typed lines.
 */
public final class Main {
    /** The game version that this stand-in reports. */
    public static final String GAME_VERSION = "1.21.10";

    private static final Minecraft MC = Minecraft.getInstance();
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();

    private Main() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException, InterruptedException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            run(line);
        }
    }

    /**
     * The loader's part: records each mod with its version, creates its client entrypoints and
     * starts them, then hands the command dispatcher to the mods.
     */
    public static void start() throws IOException, ReflectiveOperationException {
        FabricLoader loader = FabricLoader.getInstance();
        // Only minecraft is added as a built-in mod here; Fabric Loader also lists java and
        // fabricloader.
        loader.addMod("minecraft", GAME_VERSION);
        List<ClientModInitializer> entrypoints = new ArrayList<>();
        Enumeration<URL> found = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            loader.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
            JsonObject points = mod.getAsJsonObject("entrypoints");
            for (JsonElement name : points != null && points.has("client")
                    ? points.getAsJsonArray("client") : new JsonArray()) {
                entrypoints.add((ClientModInitializer) Class.forName(name.getAsString())
                        .getDeclaredConstructor().newInstance());
            }
        }
        // Only client entrypoints run here; Fabric Loader runs every mod's main entrypoints before
        // any client ones.
        for (ClientModInitializer entrypoint : entrypoints) {
            entrypoint.onInitializeClient();
        }
        // Commands are registered once at start with a null build context here; Fabric API fires
        // this callback whenever a joined world's command tree arrives, with a real context.
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners) {
            callback.register(COMMANDS, null);
        }
    }

    /** Plays one typed line; README.md lists them. */
    public static void run(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].startsWith("/")) {
                COMMANDS.execute(line.trim().substring(1), Main::chat);
                return;
            }
            switch (w[0]) {
                case "join" -> {
                    MC.server = new ServerData(w[1]);
                    MC.level = new ClientLevel(
                            Difficulty.valueOf((w.length > 3 ? w[3] : "hard").toUpperCase(Locale.ROOT)),
                            new ResourceLocation(w.length > 4 ? w[4] : "overworld"));
                    MC.player = new LocalPlayer(w[2]);
                }
                case "leave" -> {
                    MC.player = null;
                    MC.level = null;
                }
                case "chunk" -> chunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3], Integer.parseInt(w[4]));
                case "setblock" -> {
                    int x = Integer.parseInt(w[1]);
                    int z = Integer.parseInt(w[3]);
                    MC.level.getChunkNow(x >> 4, z >> 4).setBlockState(x & 15, Integer.parseInt(w[2]), z & 15,
                            Block.byName(w[4]).defaultBlockState());
                }
                case "tp" -> {
                    MC.player.x = Integer.parseInt(w[1]);
                    MC.player.z = Integer.parseInt(w[2]);
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                        tick();
                        Thread.sleep(50);
                    }
                }
                case "lang" -> MC.languages = new Minecraft.LanguageManager(w[1]);
                case "" -> { }
                default -> System.out.println("Unknown line: " + line);
            }
        } catch (RuntimeException ex) {
            System.out.println("Cannot do that: " + ex);
        }
    }

    /** The server sends chunk x,z: stone from y = -64 to height - 1 and the block at height. */
    private static void chunk(int chunkX, int chunkZ, String block, int height) {
        ClientLevel level = MC.level;
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = -64; y <= height; y++) {
                    chunk.setBlockState(x, y, z, Block.byName(y < height ? "stone" : block).defaultBlockState());
                }
            }
        }
        level.chunks.put(chunk.getPos(), chunk);
        for (ClientChunkEvents.Load listener : ClientChunkEvents.CHUNK_LOAD.listeners) {
            listener.onChunkLoad(level, chunk);
        }
    }

    /** One client tick: runs the tasks handed to the client, then fires the end of the tick. */
    public static void tick() {
        for (Runnable task = MC.tasks.poll(); task != null; task = MC.tasks.poll()) {
            task.run();
        }
        // Only END_CLIENT_TICK fires here; Fabric API's START_CLIENT_TICK is never fired.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) {
            listener.onEndTick(MC);
        }
    }

    /** Prints a chat line, and the link that a click on it opens. */
    public static void chat(Component message) {
        ClickEvent click = message.getStyle().clickEvent();
        System.out.println("[chat] " + message.getString()
                + (click instanceof ClickEvent.OpenUrl open ? " -> " + open.uri() : ""));
    }
}

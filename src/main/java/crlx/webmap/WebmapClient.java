/*
 * Turns loaded overworld chunks into per-column surface data (top visible block name and height)
 * and feeds it to an Uploader through a ScanQueue, but only while enabled, on a server that
 * Rules.isSixBSixT accepts, at hard difficulty. Chunks reach the queue when they load and again
 * every Rules.RESCAN_TICKS ticks for a square around the player. The queue calls scan, which
 * relies on isVisible and two caches. Each in-world tick also pushes the player's name, position
 * and playing state to the uploader. The /webmap command toggles and saves the enabled flag or
 * prints counters; every field is set in onInitializeClient, so it must run before any handler.
 */
package crlx.webmap;

import com.mojang.brigadier.CommandDispatcher;

import java.net.URI;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Webmap client entry point — scans the surface of loaded chunks in memory
 * and hands the result to the {@link Uploader} through the scan queue.
 */
public class WebmapClient implements ClientModInitializer {

    /** The registry path of a block, cached. */
    private static final Map<Block, String> NAMES = new ConcurrentHashMap<>();

    /**
     * The registry key's path drops the namespace, so "minecraft:stone" is stored as "stone"; the
     * concurrent map lets any thread share the cache.
     */
    private static String name(Block block) {
        return NAMES.computeIfAbsent(block, b -> BuiltInRegistries.BLOCK.getKey(b).getPath());
    }

    /**
     * Caches the visibility result per block state, compared by reference; entries are never
     * removed.
     */
    private final Map<BlockState, Boolean> visible = new IdentityHashMap<>();
    private Settings settings;
    private Uploader uploader;
    private UpdateChecker updates;
    private ScanQueue<LevelChunk> queue;
    /**
     * Counts in-world ticks toward the next rescan and resets to zero when it reaches
     * Rules.RESCAN_TICKS.
     */
    private int ticks;
    /**
     * Reset whenever the player or level is missing, so after rejoining the update notice waits
     * another 100 ticks.
     */
    private int inWorldTicks;

    @Override
    public void onInitializeClient() {
        Minecraft mc = Minecraft.getInstance();
        settings = Settings.load();
        updates = new UpdateChecker(Settings.modVersion("webmap"), Settings.modVersion("minecraft"));
        updates.checkAsync();
        // The message callback goes through mc.execute, so chat is posted on the client thread
        // whichever thread the uploader calls from.
        uploader = new Uploader(Settings.modVersion("webmap"), Settings.modVersion("minecraft"),
                msg -> mc.execute(() -> say(mc, msg)), updates);
        queue = new ScanQueue<>(this::scan, uploader);

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> registerCommand(dispatcher));

        // Queue the chunks this server just loaded for scanning.
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            ChunkPos pos = chunk.getPos();
            // Filtering here keeps chunks from other servers, dimensions or out-of-range positions
            // out of the queue.
            if (active(mc, level) && Rules.inRange(pos.x(), pos.z())) {
                queue.add(pos.x(), pos.z(), chunk);
            }
        });

        // Tick loop: advertise the player and playing state, and periodically
        // requeue the loaded chunks around the player.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) {
                inWorldTicks = 0;
                uploader.setPlaying(false);
                return;
            }
            // After a short settle time in the world, let the update checker
            // show its notice in the currently selected UI language.
            if (++inWorldTicks >= 100) {
                // From tick 100 on, maybeShow is called on every tick while in the world.
                updates.maybeShow(client.getLanguageManager().getSelected(),
                        (text, url) -> sayLink(client, text, url));
            }
            uploader.setPlayer(client.player.getName().getString(),
                    client.player.getBlockX(), client.player.getBlockZ());
            uploader.setPlaying(active(client, client.level));

            // The counter advances even when inactive, so an inactive period still consumes and
            // resets the rescan interval.
            if (++ticks < Rules.RESCAN_TICKS) return;
            ticks = 0;
            if (!active(client, client.level)) return;
            ChunkPos center = client.player.chunkPosition();
            // Covers a (2R+1)² square; with a radius of 2 that is 25 chunk positions, and
            // getChunkNow yields null for ones not loaded.
            for (int dx = -Rules.RESCAN_RADIUS; dx <= Rules.RESCAN_RADIUS; dx++) {
                for (int dz = -Rules.RESCAN_RADIUS; dz <= Rules.RESCAN_RADIUS; dz++) {
                    int x = center.x() + dx;
                    int z = center.z() + dz;
                    LevelChunk chunk = client.level.getChunkSource().getChunkNow(x, z);
                    if (chunk != null && Rules.inRange(x, z)) queue.add(x, z, chunk);
                }
            }
        });
    }

    /** Whether the map is uploading from this level. */
    private boolean active(Minecraft mc, ClientLevel level) {
        // The cheap local setting is checked before the server and level conditions.
        if (!settings.enabled) return false;
        ServerData server = mc.getCurrentServer();
        return server != null && Rules.isSixBSixT(server.ip)
                && level.getDifficulty() == Difficulty.HARD
                && level.dimension() == Level.OVERWORLD;
    }

    /** Scans a chunk for its top visible blocks; {@code null} if any column has none. */
    private ChunkData scan(LevelChunk chunk) {
        Level level = chunk.getLevel();
        ChunkPos pos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        // Takes the world bottom as -64; with 24 sections the top is -64 + 384 - 1 = 319.
        int topY = -64 + sections.length * 16 - 1;
        ChunkData data = new ChunkData(pos.x(), pos.z());
        BlockPos.MutableBlockPos test = new BlockPos.MutableBlockPos();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int i = z * 16 + x;
                boolean found = false;
                // Walk down from the surface heightmap, skipping empty sections.
                int top = Math.min(chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), topY);
                column:
                for (int y = top; y >= -64; y--) {
                    LevelChunkSection section = sections[chunk.getSectionIndex(y)];
                    // Rounding y down to its section base lets the loop's y-- land on the top of
                    // the section below, e.g. 70 becomes 64, then 63; -10 becomes -16, then -17.
                    if (section.hasOnlyAir()) { y &= ~15; continue; }
                    // y & 15 gives the local index for negatives too: -17 & 15 is 15.
                    BlockState state = section.getBlockState(x, y & 15, z);
                    if (state.isAir()) continue;
                    // The collision shape is queried at the absolute world position of this
                    // column.
                    test.set(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z);
                    if (isVisible(state, level, test)) {
                        data.blocks[i] = name(state.getBlock());
                        data.heights[i] = (short) y;
                        found = true;
                        break column;
                    }
                }
                // One column with no visible block discards the whole chunk, so partial chunks are
                // never passed on.
                if (!found) return null; // a column without a visible block
            }
        }
        return data;
    }

    /**
     * The lists in Rules take priority; otherwise a block counts when its collision shape is
     * non-empty and Rules.wideEnough accepts its X and Z extents, which are 1.0 each for a full
     * cube. The result is cached per state, so the position only matters on the first lookup.
     */
    private boolean isVisible(BlockState state, Level level, BlockPos pos) {
        Boolean cached = visible.get(state);
        if (cached != null) return cached;
        String name = name(state.getBlock());
        boolean v;
        if (Rules.alwaysVisible(name)) v = true;
        else if (Rules.neverVisible(name)) v = false;
        else {
            VoxelShape shape = state.getCollisionShape(level, pos);
            v = !shape.isEmpty() && Rules.wideEnough(
                    shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X),
                    shape.max(Direction.Axis.Z) - shape.min(Direction.Axis.Z));
        }
        visible.put(state, v);
        return v;
    }

    // --- /webmap command ---

    private void registerCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("webmap")
                .executes(ctx -> {
                    // The flag is saved immediately, so the choice persists across restarts.
                    settings.enabled = !settings.enabled;
                    settings.save();
                    ctx.getSource().sendFeedback(Component.literal("Webmap is now "
                            + (settings.enabled ? "enabled" : "disabled")));
                    return 1;
                })
                .then(ClientCommands.literal("status").executes(ctx -> {
                    ctx.getSource().sendFeedback(Component.literal(status()));
                    return 1;
                })));
    }

    private String status() {
        String latest = updates.latest();
        // Produces e.g. "Webmap 1.2 enabled | sent 10, accepted 9, rejected 0, failed 1 | waiting
        // 3 | …".
        StringBuilder sb = new StringBuilder("Webmap ").append(updates.current());
        if (latest != null) {
            sb.append(" (new version ").append(latest).append(" available)");
        }
        sb.append(' ').append(settings.enabled ? "enabled" : "disabled")
                .append(" | sent ").append(uploader.sent.get())
                .append(", accepted ").append(uploader.accepted.get())
                .append(", rejected ").append(uploader.rejected.get())
                .append(", failed ").append(uploader.failed.get())
                .append(" | waiting ").append(queue.size() + uploader.queued())
                .append(" | ").append(uploader.pingStatus());
        if (!uploader.lastError.isEmpty()) sb.append(" | last error: ").append(uploader.lastError);
        return sb.toString();
    }

    private static void say(Minecraft mc, String msg) {
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal("[webmap] " + msg));
    }

    /** Posts a clickable chat link that opens the given URL. */
    private static void sayLink(Minecraft mc, String text, String url) {
        // Messages are dropped when no player exists.
        if (mc.player == null) return;
        // URI.create throws IllegalArgumentException if the URL is malformed.
        mc.player.sendSystemMessage(Component.literal(text)
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))));
    }
}

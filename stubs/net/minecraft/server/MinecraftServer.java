// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: owns the overworld, the command dispatcher, queued tasks; ticks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<Runnable> tasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() { this.overworld = new ServerLevel(this); }

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    /** Queues work for the start of the next tick, as the real server runs it on its own thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Queued tasks, ServerTickEvent.Pre, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        // Always true here, unlike the real server, where it reports whether the tick still has
        // time left.
        BooleanSupplier hasTime = () -> true;
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        for (Runnable task : now) task.run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
    }
}

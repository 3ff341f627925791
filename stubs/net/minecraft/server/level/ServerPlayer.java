// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, with its connection, chat/action-bar messages and last movement input.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private Input lastClientInput = Input.EMPTY;

    /** Stand-in constructor: a player named {@code name} in {@code level}. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * The overlay flag is ignored here; Minecraft shows such messages on the action bar.
     */
    public void sendSystemMessage(Component message, boolean overlay) { messages.add(message); }

    /** The client moves its player; the server's copy does not travel by its motion (hurtMarked tells the client to take it). */
    @Override
    public void aiStep() {}

    /** As the game does each tick: a menu no longer valid for this player is closed. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    public Input getLastClientInput() { return lastClientInput; }

    public void setLastClientInput(Input input) { lastClientInput = input; }
}

// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where; sends its feedback.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    /** Every success and failure message sent back to this source. */
    public final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(ServerLevel level, Entity entity) {
        this.entity = entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToOps is ignored in this stub; Minecraft also relays the message to operators when
     * it is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { send(message.get()); }

    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        feedback.add(message);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
    }
}

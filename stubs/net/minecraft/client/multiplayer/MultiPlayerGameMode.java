// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the player's clicks, done on the client copy and then on the server as its packets would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.connection = connection;
    }

    private ServerPlayer server() {
        return connection.serverPlayer();
    }

    /** A click on a menu button: the server's open menu takes it if the container id matches. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = server();
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
            // A button that closed the menu leaves the player on his inventory (null here), which the mirror syncs.
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
    }

    /** The click point goes to the entity relative to its position, as the interact packet carries it. */
    public InteractionResult interact(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        net.minecraft.world.phys.Vec3 at = hit.getLocation().subtract(target.position());
        InteractionResult client = player.interactOn(target, hand, at);
        Entity serverTarget = connection.serverCopy(target);
        if (serverTarget != null) {
            server().interactOn(serverTarget, hand, at);
        }
        return client;
    }

    public void attack(Player player, Entity target) {
        Entity serverTarget = connection.serverCopy(target);
        // The client copy neither attacks nor resets its attack strength here, unlike Minecraft's
        // game mode, which does both after sending the packet.
        if (serverTarget != null) server().attack(serverTarget);
        player.swing(InteractionHand.MAIN_HAND);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // A use the client's event cancelled still goes to the server, which posts the event itself.
        boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled();
        InteractionResult client = cancelled || held.isEmpty() ? InteractionResult.PASS : held.getItem().use(player.level(), player, hand);
        ServerPlayer sp = server();
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(sp, hand)).isCanceled()) {
            ItemStack serverHeld = sp.getItemInHand(hand);
            if (!serverHeld.isEmpty()) serverHeld.getItem().use(sp.level(), sp, hand);
        }
        return client;
    }

    /** A right click on a block: the RightClickBlock event, then the block with the held item, the block alone, the item on the block; client copy first, then the server. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult client = useOn(player, hand, hit);
        useOn(server(), hand, hit);
        return client;
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        var level = player.level();
        var state = level.getBlockState(hit.getBlockPos());
        ItemStack held = player.getItemInHand(hand);
        // The block is used even when sneaking with an item in hand, where Minecraft skips the
        // block and goes to the item.
        InteractionResult result = state.useItemOn(held, level, player, hand, hit);
        if (result.consumesAction()) return result;
        if (hand == InteractionHand.MAIN_HAND) {
            result = state.useWithoutItem(level, player, hit);
            if (result.consumesAction()) return result;
        }
        return held.isEmpty() ? InteractionResult.PASS : held.getItem().useOn(new UseOnContext(player, hand, hit));
    }
}

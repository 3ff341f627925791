// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: mirrors the server into the client each tick as entity tracking (what the server tracks for the player), chunk and container sync do, and sends the player's moves back.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    /** Client copies by server entity id. */
    private final Map<Integer, Entity> tracked = new HashMap<>();
    private Vec3 lastSentPos;
    private float lastSentYRot, lastSentXRot;
    private int particlesSeen;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        // The listener holds the server player itself and hooks onto its connection, where
        // Minecraft's ClientPacketListener reaches the server only through packets over its
        // network connection.
        serverPlayer.connection.client = this;
    }

    /** Adds the copy of an entity the server started tracking for this player, as the add-entity packet does. */
    public void addEntity(Entity s) {
        Entity c = tracked.get(s.getId());
        if (c == null || c.isRemoved()) c = spawn(minecraft.level, minecraft.player, s);
        if (c != null) tracked.put(s.getId(), c);
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The client copy of a server entity, or null when it is not tracked. */
    public Entity clientCopy(Entity serverEntity) {
        return tracked.get(serverEntity.getId());
    }

    /** The server entity a client entity copies, or null. */
    public Entity serverCopy(Entity clientEntity) {
        return serverPlayer.level().getEntity(clientEntity.getId());
    }

    /** Brings over what the server changed, of the entities it tracks for this player (dropping those that left), then sends the player's own moves. */
    public void mirror() {
        // Nothing here arrives as packets: each call reads the server level directly and copies
        // the entities the server tracks for this player, block entities, particles and the open
        // menu in one pass, where Minecraft applies each packet as it is handled.
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        Level from = serverPlayer.level();
        Set<Integer> seen = new HashSet<>();
        List<Entity> serverEntities = from.getAllEntities();
        Set<Entity> inRange = serverPlayer.level().trackedBy(serverPlayer);
        serverEntities.removeIf(s -> s != serverPlayer && !inRange.contains(s));
        for (Entity s : serverEntities) {
            Entity c = tracked.get(s.getId());
            if (c == null || c.isRemoved() && c != player) {
                c = spawn(level, player, s);
                if (c == null) continue;
                tracked.put(s.getId(), c);
            }
            seen.add(s.getId());
            if (c == player) syncPlayer(player);
            else syncEntity(s, c);
        }
        for (Entity s : serverEntities) {
            Entity c = tracked.get(s.getId());
            if (c == null) continue;
            Entity vehicle = s.getVehicle() == null ? null : tracked.get(s.getVehicle().getId());
            if (c.getVehicle() != vehicle) {
                if (c.getVehicle() != null) c.stopRiding();
                if (vehicle != null) c.startRiding(vehicle, true, false);
                if (c == player && vehicle == null) copyPosition(serverPlayer, player);
            }
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = tracked.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> e = it.next();
            if (seen.contains(e.getKey())) continue;
            if (e.getValue() != player) {
                if (e.getValue().isPassenger()) e.getValue().stopRiding();
                e.getValue().discard();
            }
            it.remove();
        }
        level.removeGone();
        mirrorBlockEntities(level, from);
        mirrorParticles(level, from);
        mirrorMenu(player);
        sendPosition(player);
    }

    private Entity spawn(ClientLevel level, LocalPlayer player, Entity s) {
        Entity c;
        if (s == serverPlayer) {
            c = player;
        } else if (s instanceof Player other) {
            c = new RemotePlayer(level, other.getName().getString());
        } else {
            c = s.getType().create(level, EntitySpawnReason.LOAD);
            if (c == null) return null;
        }
        c.setId(s.getId());
        c.setUUID(s.getUUID());
        copyPosition(s, c);
        c.xo = c.xOld = s.getX();
        c.yo = c.yOld = s.getY();
        c.zo = c.zOld = s.getZ();
        c.yRotO = s.getYRot();
        c.xRotO = s.getXRot();
        c.getEntityData().assignValues(s.getEntityData().getNonDefaultValues());
        if (c != player) level.addFreshEntity(c);
        else if (!level.getAllEntities().contains(player)) level.addFreshEntity(player);
        if (c == player) lastSentPos = player.position();
        return c;
    }

    private static void copyPosition(Entity s, Entity c) {
        c.setPos(s.getX(), s.getY(), s.getZ());
        c.setYRot(s.getYRot());
        c.setXRot(s.getXRot());
        c.setDeltaMovement(s.getDeltaMovement());
        if (s instanceof LivingEntity sl && c instanceof LivingEntity cl) {
            cl.setYHeadRot(sl.yHeadRot);
            cl.yBodyRot = sl.yBodyRot;
        }
    }

    private void syncEntity(Entity s, Entity c) {
        // A vehicle this client drives keeps its own moves (the client sends them, below).
        if (!c.isLocalInstanceAuthoritative()) {
            double step = Math.sqrt(Math.pow(s.getX() - c.getX(), 2) + Math.pow(s.getZ() - c.getZ(), 2));
            // The move goes to the entity's own interpolation where it has one (its motion still comes over), else it is a plain move.
            if (c.getInterpolation() == null) copyPosition(s, c);
            else {
                c.getInterpolation().interpolateTo(s.position(), s.getYRot(), s.getXRot());
                c.setDeltaMovement(s.getDeltaMovement());
            }
            // The copy walks by the step it was moved, as the client works out from the moves it receives.
            if (c instanceof LivingEntity cl) cl.walkAnimation.update((float) Math.min(1.0, step * 4.0), 0.4F, 1.0F);
        }
        c.getEntityData().assignValues(s.getEntityData().getNonDefaultValues());
        if (s instanceof LivingEntity sl && c instanceof LivingEntity cl) {
            cl.deathTime = sl.deathTime;
            cl.hurtTime = sl.hurtTime;
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                ItemStack want = sl.getItemBySlot(slot);
                if (!ItemStack.matches(want, cl.getItemBySlot(slot))) cl.setItemSlot(slot, want.copy());
            }
        }
    }

    /** The player's own copy: synced data, inventory; its position only where the server moved it. */
    private void syncPlayer(LocalPlayer player) {
        player.getEntityData().assignValues(serverPlayer.getEntityData().getNonDefaultValues());
        // Sleeping, as the synched sleeping spot and pose carry it.
        if (serverPlayer.isSleeping() && !player.isSleeping()) player.startSleeping(serverPlayer.getSleepingPos().get());
        else if (!serverPlayer.isSleeping() && player.isSleeping()) player.stopSleeping();
        boolean serverMoved = lastSentPos == null || serverPlayer.position().distanceToSqr(lastSentPos) > 1.0E-10
                || serverPlayer.getYRot() != lastSentYRot || serverPlayer.getXRot() != lastSentXRot;
        boolean serverTurned = serverPlayer.getYRot() != lastSentYRot || serverPlayer.getXRot() != lastSentXRot;
        // A rider's vehicle places him, but he turns his own head unless the server turned him.
        if (player.isPassenger() && !serverTurned) player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        else if (player.isPassenger() || serverMoved) copyPosition(serverPlayer, player);
        Inventory from = serverPlayer.getInventory();
        Inventory to = player.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
        }
    }

    private void sendPosition(LocalPlayer player) {
        if (!player.isPassenger()) {
            serverPlayer.setPos(player.getX(), player.getY(), player.getZ());
        }
        Entity vehicle = player.getRootVehicle();
        Entity serverVehicle = vehicle == player ? null : serverCopy(vehicle);
        if (serverVehicle != null && vehicle.isLocalInstanceAuthoritative()) {
            // The driven vehicle's move, as the move-vehicle packet carries it.
            serverVehicle.setPos(vehicle.getX(), vehicle.getY(), vehicle.getZ());
            serverVehicle.setYRot(vehicle.getYRot());
            serverVehicle.setXRot(vehicle.getXRot());
        }
        serverPlayer.setYRot(player.getYRot());
        serverPlayer.setXRot(player.getXRot());
        serverPlayer.setYHeadRot(player.yHeadRot);
        serverPlayer.setShiftKeyDown(player.isShiftKeyDown());
        serverPlayer.setSprinting(player.isSprinting());
        serverPlayer.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        serverPlayer.setLastClientInput(player.input.keyPresses);
        lastSentPos = serverPlayer.position();
        lastSentYRot = serverPlayer.getYRot();
        lastSentXRot = serverPlayer.getXRot();
    }

    private void mirrorBlockEntities(ClientLevel level, Level from) {
        Map<BlockPos, BlockEntity> mine = level.clientBlockEntities();
        Map<BlockPos, BlockEntity> theirs = from.blockEntities();
        mine.keySet().removeIf(pos -> {
            BlockEntity server = theirs.get(pos);
            boolean gone = server == null || server.getType() != mine.get(pos).getType();
            if (gone) mine.get(pos).setRemoved();
            return gone;
        });
        for (Map.Entry<BlockPos, BlockEntity> e : theirs.entrySet()) {
            BlockEntity server = e.getValue();
            BlockEntity client = mine.get(e.getKey());
            if (client == null) {
                client = server.getType().create(e.getKey(), server.getBlockState());
                if (client == null) continue;
                client.setLevel(level);
                mine.put(e.getKey(), client);
            }
            client.setBlockState(server.getBlockState());
            load(client, server.getUpdateTag(from.registryAccess()), from.registryAccess());
        }
    }

    /** Particles the server sent since the last tick, made on the client as the particle packet does. */
    private void mirrorParticles(ClientLevel level, Level from) {
        List<Level.SentParticle> sent = from.particles;
        if (sent.size() < particlesSeen) particlesSeen = 0;
        for (int i = particlesSeen; i < sent.size(); i++) {
            Level.SentParticle p = sent.get(i);
            if (p.count() == 0) {
                level.addParticle(p.options(), p.x(), p.y(), p.z(), p.dx() * p.speed(), p.dy() * p.speed(), p.dz() * p.speed());
                continue;
            }
            for (int n = 0; n < p.count(); n++) {
                var r = level.getRandom();
                level.addParticle(p.options(), p.x() + r.nextGaussian() * p.dx(), p.y() + r.nextGaussian() * p.dy(),
                        p.z() + r.nextGaussian() * p.dz(), r.nextGaussian() * p.speed(), r.nextGaussian() * p.speed(),
                        r.nextGaussian() * p.speed());
            }
        }
        particlesSeen = sent.size();
    }

    private static java.lang.reflect.Method loadAdditional;

    /** Reads an update tag into the client's block entity, as the block entity data packet does. */
    private static void load(BlockEntity blockEntity, net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        try {
            if (loadAdditional == null) {
                loadAdditional = BlockEntity.class.getDeclaredMethod("loadAdditional", net.minecraft.world.level.storage.ValueInput.class);
                loadAdditional.setAccessible(true);
            }
            loadAdditional.invoke(blockEntity, net.minecraft.world.level.storage.TagValueInput.create(
                    net.minecraft.util.ProblemReporter.DISCARDING, registries, tag));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load block entity data on the client", e);
        }
    }

    /** Opens the screen of a menu the server opened, copies its slots and data, closes it when the server did. */
    private void mirrorMenu(LocalPlayer player) {
        AbstractContainerMenu open = serverPlayer.containerMenu;
        if (open == null) {
            if (player.containerMenu != null) {
                player.containerMenu = null;
                if (minecraft.gui.screen() instanceof AbstractContainerScreen<?>) minecraft.gui.setScreen(null);
            }
            return;
        }
        if (player.containerMenu == null || player.containerMenu.containerId != open.containerId) {
            AbstractContainerMenu copy = open.getType().create(open.containerId, player.getInventory(), serverPlayer.menuData);
            player.containerMenu = copy;
            Screen screen = MenuScreens.create(copy, player.getInventory(), menuTitle(open));
            minecraft.gui.setScreen(screen);
        }
        AbstractContainerMenu copy = player.containerMenu;
        for (int i = 0; i < open.slots.size() && i < copy.slots.size(); i++) {
            ItemStack want = open.slots.get(i).getItem();
            if (!ItemStack.matches(want, copy.slots.get(i).getItem())) copy.slots.get(i).set(want.copy());
        }
        List<net.minecraft.world.inventory.ContainerData> theirs = dataOf(open);
        List<net.minecraft.world.inventory.ContainerData> mine = dataOf(copy);
        for (int d = 0; d < theirs.size() && d < mine.size(); d++) {
            for (int i = 0; i < theirs.get(d).getCount() && i < mine.get(d).getCount(); i++) {
                mine.get(d).set(i, theirs.get(d).get(i));
            }
        }
    }

    private static java.lang.reflect.Field menuData;

    /** A menu's data slots, as the container data packets copy them. */
    @SuppressWarnings("unchecked")
    private static List<net.minecraft.world.inventory.ContainerData> dataOf(AbstractContainerMenu menu) {
        try {
            if (menuData == null) {
                menuData = AbstractContainerMenu.class.getDeclaredField("data");
                menuData.setAccessible(true);
            }
            return (List<net.minecraft.world.inventory.ContainerData>) menuData.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read the menu's data slots", e);
        }
    }

    private Component menuTitle(AbstractContainerMenu menu) {
        // Every mirrored menu screen gets an empty title here, where Minecraft takes the title
        // from the open-screen packet the server sends.
        return Component.literal("");
    }

    /** The server side of closing the open container. */
    public void closeContainer() {
        if (serverPlayer.containerMenu != null) serverPlayer.closeContainer();
    }
}

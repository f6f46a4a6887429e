// Part of the stand-in server for the ZenveFen build and tests: a dropped item lying in a world.
package com.zenvefen.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;

final class StandInItem implements Item {
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private ItemStack stack;
    private boolean removed;

    StandInItem(Location location, ItemStack stack) {
        this.location = location;
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location to, TeleportCause cause) {
        if (removed) {
            return false;
        }
        ((StandInWorld) location.getWorld()).removeEntity(this);
        location = to.clone();
        ((StandInWorld) location.getWorld()).addEntity(this);
        return true;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        removed = true;
        ((StandInWorld) location.getWorld()).removeEntity(this);
    }

    @Override
    public String toString() {
        return "Item{" + stack + " at " + location + "}";
    }
}

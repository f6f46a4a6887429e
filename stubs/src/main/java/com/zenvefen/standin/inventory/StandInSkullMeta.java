// Part of the stand-in server for the ZenveFen build and tests: the meta of a player head.
package com.zenvefen.standin.inventory;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Item meta plus the head's owner, written as "skull-owner" (its UUID).
 */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private UUID ownerId;

    /**
     * A copy of the common parts of another meta, and of its owner when it is a skull meta.
     */
    public StandInSkullMeta(StandInItemMeta from) {
        super(from);
        if (from instanceof StandInSkullMeta skull) {
            this.ownerId = skull.ownerId;
        }
    }

    @Override
    public boolean isApplicable(Material type) {
        return type == Material.PLAYER_HEAD;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && ownerId == null;
    }

    @Override
    protected String getMetaType() {
        return "SKULL";
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.ownerId = owner == null ? null : owner.getUniqueId();
        return true;
    }

    @Override
    public StandInSkullMeta clone() {
        return new StandInSkullMeta(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = super.serialize();
        if (ownerId != null) {
            result.put("skull-owner", ownerId.toString());
        }
        return result;
    }

    @Override
    protected void read(Map<String, Object> args) {
        super.read(args);
        if (args.get("skull-owner") != null) {
            ownerId = UUID.fromString(args.get("skull-owner").toString());
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(ownerId, ((StandInSkullMeta) obj).ownerId);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(ownerId);
    }
}

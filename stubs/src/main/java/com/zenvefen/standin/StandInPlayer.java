// Part of the stand-in server for the ZenveFen build and tests: an online player and what it sees.
package com.zenvefen.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.zenvefen.standin.inventory.StandInInventory;
import com.zenvefen.standin.inventory.StandInInventoryView;
import com.zenvefen.standin.inventory.StandInPlayerInventory;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player of one session: each join makes a new object, which takes over the state the player
 * had when it last quit (location, inventory, health, food, game mode, effects). The harness
 * methods (below the Player members) play the player's actions through the events the real
 * server fires, and the lists record what the player was shown.
 */
public class StandInPlayer implements Player {
    private static final double MAX_HEALTH = 20;

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventoryView ownView;
    private StandInInventoryView view;
    private Location location;
    private boolean online = true;
    private boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = MAX_HEALTH;
    private int foodLevel = 20;
    private float saturation = 5;
    private int fireTicks;
    private boolean dead;
    private Player killer;
    private Scoreboard scoreboard;
    private final Map<UUID, Set<Plugin>> hiddenPlayers = new HashMap<>();

    private final List<String> messages = new ArrayList<>();
    private final List<BaseComponent[]> components = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final List<String> output = new ArrayList<>();

    private final Spigot spigot = new Spigot() {
        @Override
        public void respawn() {
            StandInPlayer.this.respawn();
        }

        @Override
        public void sendMessage(BaseComponent component) {
            sendMessage(ChatMessageType.SYSTEM, component);
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.SYSTEM, components);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(position, new BaseComponent[] {component});
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... parts) {
            if (!online) {
                return;
            }
            String text = BaseComponent.toLegacyText(parts);
            if (position == ChatMessageType.ACTION_BAR) {
                actionBars.add(text);
                output.add("actionbar: " + text);
            } else {
                messages.add(text);
                components.add(parts);
                output.add(text);
            }
        }
    };

    StandInPlayer(StandInServer server, String name, UUID uuid, boolean op, StandInPlayer previous) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        StandInInventory crafting = new StandInInventory(null, new ItemStack[5], "Crafting") {
        };
        this.ownView = new StandInInventoryView(crafting, inventory, this, "Crafting");
        this.view = ownView;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
        if (previous == null) {
            this.location = server.getWorld("world").getSpawnLocation();
            return;
        }
        this.location = previous.location;
        inventory.setContents(previous.inventory.getContents());
        inventory.setHeldItemSlot(previous.inventory.getHeldItemSlot());
        this.gameMode = previous.gameMode;
        this.allowFlight = previous.allowFlight;
        this.flying = previous.flying;
        this.effects.putAll(previous.effects);
        this.health = previous.health;
        this.foodLevel = previous.foodLevel;
        this.saturation = previous.saturation;
        this.fireTicks = previous.fireTicks;
        this.dead = previous.dead;
    }

    // --- Player members -------------------------------------------------------------------

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /**
     * A permission given or taken here, else the default a plugin.yml of an enabled plug-in gives
     * it, else whether the player is op.
     */
    @Override
    public boolean hasPermission(String permission) {
        String key = permission.toLowerCase(Locale.ROOT);
        Boolean set = permissions.get(key);
        if (set != null) {
            return set;
        }
        Boolean def = server.permissionDefault(key, op);
        return def != null ? def : op;
    }

    /**
     * Throws IllegalArgumentException for null, as the real server does; dropped when offline.
     */
    @Override
    public void sendMessage(String message) {
        if (message == null) {
            throw new IllegalArgumentException("message cannot be null");
        }
        if (!online) {
            return;
        }
        for (String line : message.split("\n")) {
            messages.add(line);
            output.add(line);
        }
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!online) {
            return;
        }
        String shown = (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle);
        titles.add(shown);
        output.add("title: " + shown);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (!online) {
            return;
        }
        output.add("sound: " + sound);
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

    /**
     * Fires PlayerTeleportEvent; unless cancelled, closes an open window, moves the player and
     * fires PlayerChangedWorldEvent when the world changed. False for a dead or offline player.
     */
    @Override
    public boolean teleport(Location to, TeleportCause cause) {
        if (dead || !online) {
            return false;
        }
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, to.clone(), cause);
        call(event);
        if (event.isCancelled()) {
            return false;
        }
        if (view != ownView) {
            closeInventory();
        }
        location = event.getTo().clone();
        if (from.getWorld() != location.getWorld()) {
            call(new PlayerChangedWorldEvent(this, from.getWorld()));
        }
        return true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove player " + name);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    /**
     * Closes the open window (InventoryCloseEvent), then opens the inventory under its title.
     */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (view != ownView) {
            closeInventory();
        }
        view = new StandInInventoryView(top, inventory, this, top instanceof StandInInventory s ? s.getTitle() : "");
        return view;
    }

    /**
     * Fires InventoryCloseEvent for the open view (the player's own one too, as the real server
     * does); the player is back in its own view while the handlers run. A stack left on the
     * cursor goes back into the inventory, or is dropped when there is no room.
     */
    @Override
    public void closeInventory() {
        StandInInventoryView closing = view;
        view = ownView;
        call(new InventoryCloseEvent(closing));
        ItemStack cursor = closing.getCursor();
        if (cursor != null) {
            closing.setCursor(null);
            placeBack(cursor);
        }
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Creative and spectator may fly (spectators do), the others may not.
     */
    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
        this.allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        this.flying = mode == GameMode.SPECTATOR || mode == GameMode.CREATIVE && flying;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        this.allowFlight = flight;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = value;
    }

    /**
     * Replaces an effect of the same type.
     */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public double getHealth() {
        return health;
    }

    /**
     * Throws IllegalArgumentException outside 0..max, as the real server does. 0 kills.
     */
    @Override
    public void setHealth(double value) {
        if (value < 0 || value > MAX_HEALTH) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + MAX_HEALTH);
        }
        this.health = value;
        if (value == 0 && !dead) {
            die();
        }
    }

    @Override
    public double getMaxHealth() {
        return MAX_HEALTH;
    }

    @Override
    public double getAbsorptionAmount() {
        return 0;
    }

    /**
     * EntityDamageEvent (cause CUSTOM); unless cancelled, lowers health and may kill.
     */
    @Override
    public void damage(double amount) {
        hurt(new EntityDamageEvent(this, DamageCause.CUSTOM, amount));
    }

    /**
     * EntityDamageByEntityEvent (cause ENTITY_ATTACK); a player source becomes the killer.
     */
    @Override
    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount));
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    /**
     * Hidden while any plug-in hides it.
     */
    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) {
            hiddenPlayers.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(plugin);
        }
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hiddenPlayers.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) {
            hiddenPlayers.remove(player.getUniqueId());
        }
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.containsKey(player.getUniqueId());
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }

    // --- What the player was shown ----------------------------------------------------------

    /**
     * Chat lines: sendMessage, and spigot().sendMessage as legacy text (section-sign codes kept).
     */
    public List<String> messages() {
        return messages;
    }

    /**
     * The component lines sent through spigot().sendMessage (not the action bar).
     */
    public List<BaseComponent[]> components() {
        return components;
    }

    /**
     * "title | subtitle", a null part as "".
     */
    public List<String> titles() {
        return titles;
    }

    public List<String> actionBars() {
        return actionBars;
    }

    /**
     * Everything above in order: messages as they are, "title: ..", "actionbar: ..", "sound: ..".
     */
    public List<String> output() {
        return output;
    }

    public void clearMessages() {
        messages.clear();
        components.clear();
        titles.clear();
        actionBars.clear();
        output.clear();
    }

    // --- Harness: the player's actions ------------------------------------------------------

    /**
     * Denies the permission for this session, whatever its default.
     */
    public void removePermission(String permission) {
        permissions.put(permission.toLowerCase(Locale.ROOT), false);
    }

    /**
     * A click in the open view (raw slot, or -999 outside the window).
     */
    public void click(int rawSlot, ClickType click) {
        view.click(rawSlot, click);
    }

    /**
     * A NUMBER_KEY click with hotbar key 0-8.
     */
    public void click(int rawSlot, ClickType click, int hotbarButton) {
        view.click(rawSlot, click, hotbarButton);
    }

    /**
     * Walks to the location: PlayerMoveEvent, then as the real server: cancelled stays, a changed
     * destination is reached by teleport (cause PLUGIN), a teleport by a handler wins.
     */
    public boolean moveTo(Location to) {
        if (dead || !online) {
            return false;
        }
        Location before = location;
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        call(event);
        if (event.isCancelled() || location != before) {
            return false;
        }
        if (!to.equals(event.getTo())) {
            return teleport(event.getTo(), TeleportCause.PLUGIN);
        }
        location = event.getTo().clone();
        return true;
    }

    /**
     * After death: PlayerRespawnEvent (the spawn of "world" by default), then the player stands
     * there with full health and food and no effects.
     */
    public void respawn() {
        if (!dead || !online) {
            return;
        }
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, server.getWorld("world").getSpawnLocation());
        call(event);
        World from = location.getWorld();
        location = event.getRespawnLocation().clone();
        dead = false;
        health = MAX_HEALTH;
        foodLevel = 20;
        saturation = 5;
        fireTicks = 0;
        effects.clear();
        killer = null;
        if (from != location.getWorld()) {
            call(new PlayerChangedWorldEvent(this, from));
        }
    }

    /**
     * EntityRegainHealthEvent; unless cancelled, heals up to the maximum.
     */
    public boolean regainHealth(double amount, RegainReason reason) {
        if (dead) {
            return false;
        }
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, amount, reason);
        call(event);
        if (event.isCancelled()) {
            return false;
        }
        health = Math.min(MAX_HEALTH, health + event.getAmount());
        return true;
    }

    /**
     * Hunger changes the food level: FoodLevelChangeEvent, applied unless cancelled.
     */
    public boolean exhaust(int newFoodLevel) {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(this, newFoodLevel);
        call(event);
        if (event.isCancelled()) {
            return false;
        }
        foodLevel = event.getFoodLevel();
        return true;
    }

    /**
     * A right click in the air with the main-hand item (null when the hand is empty).
     */
    public void use() {
        ItemStack hand = inventory.getItemInMainHand();
        call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, hand.getType().isAir() ? null : hand, null));
    }

    /**
     * Sets the block, fires BlockPlaceEvent and puts the old type back if it was cancelled.
     */
    public boolean placeBlock(int x, int y, int z, Material type) {
        Block block = getWorld().getBlockAt(x, y, z);
        Material old = block.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, this);
        call(event);
        if (event.isCancelled()) {
            block.setType(old);
            return false;
        }
        return true;
    }

    /**
     * BlockBreakEvent; unless cancelled the block becomes AIR and, in survival, drops as an item.
     */
    public boolean breakBlock(int x, int y, int z) {
        Block block = getWorld().getBlockAt(x, y, z);
        Material old = block.getType();
        if (old.isAir()) {
            return false;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        call(event);
        if (event.isCancelled()) {
            return false;
        }
        block.setType(Material.AIR);
        if (gameMode == GameMode.SURVIVAL) {
            getWorld().dropItem(new Location(getWorld(), x + 0.5, y + 0.5, z + 0.5), new ItemStack(old));
        }
        return true;
    }

    // --- Server side ------------------------------------------------------------------------

    void goOffline() {
        online = false;
    }

    boolean inOwnView() {
        return view == ownView;
    }

    /**
     * One tick of the effects' time; effects with a negative (infinite) duration stay.
     */
    void tickEffects() {
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            int left = effect.getDuration();
            if (left < 0) {
                continue;
            }
            if (left <= 1) {
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), new PotionEffect(effect.getType(), left - 1, effect.getAmplifier(),
                        effect.isAmbient(), effect.hasParticles(), effect.hasIcon()));
            }
        }
    }

    private void hurt(EntityDamageEvent event) {
        // Creative and spectator players take no damage, and no event fires.
        if (dead || !online || gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) {
            return;
        }
        call(event);
        if (event.isCancelled()) {
            return;
        }
        if (event instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof Player attacker) {
            killer = attacker;
        }
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) {
            die();
        }
    }

    /**
     * PlayerDeathEvent with the inventory as drops. The inventory is cleared, the event's drops
     * fall at the death spot, the death message goes to everyone online and an open window closes.
     */
    private void die() {
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        String message = killer != null ? name + " was slain by " + killer.getName() : name + " died";
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, message);
        call(event);
        inventory.clear();
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && !drop.getType().isAir()) {
                getWorld().dropItem(location, drop);
            }
        }
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            server.broadcast(event.getDeathMessage());
        }
        if (view != ownView) {
            closeInventory();
        }
    }

    /**
     * Into matching stacks of the storage slots, then the first empty one; the rest is dropped.
     */
    private void placeBack(ItemStack stack) {
        int left = stack.getAmount();
        for (int slot = 0; slot < 36 && left > 0; slot++) {
            ItemStack there = inventory.getItem(slot);
            if (there != null && there.isSimilar(stack) && there.getAmount() < there.getMaxStackSize()) {
                int moved = Math.min(left, there.getMaxStackSize() - there.getAmount());
                there.setAmount(there.getAmount() + moved);
                left -= moved;
            }
        }
        if (left == 0) {
            return;
        }
        stack.setAmount(left);
        for (int slot = 0; slot < 36; slot++) {
            if (inventory.getItem(slot) == null) {
                inventory.setItem(slot, stack);
                return;
            }
        }
        getWorld().dropItem(location, stack);
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }
}

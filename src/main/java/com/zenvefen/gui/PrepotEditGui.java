/*
 * Lets a player edit a gamemode's pre-applied potion effects in a 54-slot menu, with one icon per
 * effect in EFFECTS. A left click toggles the effect on the spot. A right click asks for an
 * amplifier in chat, and a shift right click asks for a duration. Every edit writes straight into
 * the PrepotData object taken from the gamemode. A new PrepotEditGui is then opened so the lore
 * shows the new values. Slot 53 leads back to GamemodeEditGui.
 */
package com.zenvefen.gui;

import com.zenvefen.ZenveFenPlugin;
import com.zenvefen.model.Gamemode;
import com.zenvefen.model.PrepotData;
import com.zenvefen.util.ConfigUtil;
import com.zenvefen.util.GuiUtil;
import com.zenvefen.util.ItemBuilder;
import com.zenvefen.util.SoundUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class PrepotEditGui extends AbstractGui {

    /**
     * The list order sets the slot: effect i is drawn in slot i. The nine entries fill slots 0–8.
     */
    private static final List<PotionEffectType> EFFECTS = Arrays.asList(
            PotionEffectType.STRENGTH,
            PotionEffectType.SPEED,
            PotionEffectType.FIRE_RESISTANCE,
            PotionEffectType.INVISIBILITY,
            PotionEffectType.REGENERATION,
            PotionEffectType.SLOWNESS,
            PotionEffectType.WEAKNESS,
            PotionEffectType.SLOW_FALLING,
            PotionEffectType.WATER_BREATHING
    );

    private final ZenveFenPlugin plugin;
    private final Gamemode gamemode;

    public PrepotEditGui(ZenveFenPlugin plugin, Player player, Gamemode gamemode) {
        super(player, 54, plugin.getConfig().getString("ui.titles.prepot_edit"));
        this.plugin = plugin;
        this.gamemode = gamemode;
    }

    @Override
    protected void draw(Inventory inventory) {
        fillBackground(GuiUtil.backgroundItem(plugin));

        for (int i = 0; i < EFFECTS.size(); i++) {
            PotionEffectType effect = EFFECTS.get(i);
            // The handlers below keep this PrepotData instance, so their edits land on it even
            // after this menu is gone.
            PrepotData data = gamemode.getPrepotData(effect);
            // This is the key's path, such as "fire_resistance", which formatName turns into "Fire
            // Resistance".
            String effectKey = effect.getKey().getKey();

            ItemStack item = new ItemBuilder(iconFor(effect))
                    .name("&a" + formatName(effectKey))
                    .lore(Arrays.asList(
                            data.isEnabled() ? "&aEnabled" : "&cDisabled",
                            "&7Amplifier: &f" + data.getAmplifier(),
                            "&7Duration: &f" + data.getDurationSeconds() + "s",
                            "&eLeft click to toggle",
                            "&eRight click to set amplifier",
                            "&eShift right click to set duration"
                    ))
                    .build();
            setItem(i, item, e -> {
                // Shift-right must be checked before plain right, because a shift right click also
                // passes isRightClick. In the reverse order the duration prompt could never be
                // reached.
                if (e.isRightClick() && e.isShiftClick()) {
                    SoundUtil.play(player, plugin, "click");
                    // The menu is closed so the player can type in chat. The prompt callback
                    // reopens a fresh editor whether or not the input parsed.
                    player.closeInventory();
                    plugin.sendMessage(player, "&eEnter duration in seconds for " + formatName(effectKey) + ":");
                    plugin.getChatInputManager().prompt(player, input -> {
                        Integer value = parseInt(input);
                        if (value == null) {
                            plugin.sendMessage(player, "&cInvalid number.");
                        } else {
                            // The parsed integer is stored as given; this callback applies no
                            // range check of its own.
                            data.setDurationSeconds(value);
                            SoundUtil.play(player, plugin, "success");
                        }
                        new PrepotEditGui(plugin, player, gamemode).open();
                    });
                    return;
                }
                if (e.isRightClick()) {
                    SoundUtil.play(player, plugin, "click");
                    player.closeInventory();
                    plugin.sendMessage(player, "&eEnter amplifier (0 = level I) for " + formatName(effectKey) + ":");
                    plugin.getChatInputManager().prompt(player, input -> {
                        Integer value = parseInt(input);
                        if (value == null) {
                            plugin.sendMessage(player, "&cInvalid number.");
                        } else {
                            data.setAmplifier(value);
                            SoundUtil.play(player, plugin, "success");
                        }
                        new PrepotEditGui(plugin, player, gamemode).open();
                    });
                    return;
                }
                // Any click that is not a right click ends up here and flips the enabled flag.
                data.setEnabled(!data.isEnabled());
                SoundUtil.play(player, plugin, "success");
                new PrepotEditGui(plugin, player, gamemode).open();
            });
        }

        ItemStack back = new ItemBuilder(ConfigUtil.material(plugin, "ui.icons.back", Material.BARRIER))
                .name("&cBack")
                .build();
        // Slot 53 is the last slot of the 54-slot inventory, its bottom-right corner.
        setItem(53, back, e -> new GamemodeEditGui(plugin, player, gamemode).open());
    }

    /**
     * Trims the input and returns null instead of throwing. For example, " 12 " gives 12, while
     * "1.5", "abc" or "3000000000" (beyond int range) give null.
     */
    private Integer parseInt(String input) {
        try {
            return Integer.parseInt(input.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Lowercases the name, turns underscores into spaces and capitalises each word. Empty pieces
     * from doubled underscores are skipped and the trailing space is trimmed, so "water_breathing"
     * becomes "Water Breathing".
     */
    private String formatName(String name) {
        String lower = name.toLowerCase().replace("_", " ");
        String[] parts = lower.split(" ");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            out.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1))
                    .append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Picks a display material for each effect by equality checks. Any type not named here gets
     * POTION.
     */
    private Material iconFor(PotionEffectType type) {
        if (type.equals(PotionEffectType.STRENGTH)) return Material.IRON_SWORD;
        if (type.equals(PotionEffectType.SPEED)) return Material.SUGAR;
        if (type.equals(PotionEffectType.FIRE_RESISTANCE)) return Material.MAGMA_CREAM;
        if (type.equals(PotionEffectType.INVISIBILITY)) return Material.ENDER_EYE;
        if (type.equals(PotionEffectType.REGENERATION)) return Material.GHAST_TEAR;
        if (type.equals(PotionEffectType.SLOWNESS)) return Material.SLIME_BALL;
        if (type.equals(PotionEffectType.WEAKNESS)) return Material.FERMENTED_SPIDER_EYE;
        if (type.equals(PotionEffectType.SLOW_FALLING)) return Material.FEATHER;
        if (type.equals(PotionEffectType.WATER_BREATHING)) return Material.PUFFERFISH;
        return Material.POTION;
    }
}

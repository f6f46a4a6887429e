// Part of the stand-in server for the ZenveFen build and tests: the start from the command line.
package com.zenvefen.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * java -cp "stubs/target/classes:stubs/target/lib/*" com.zenvefen.standin.Main &lt;plugin.jar&gt; [dataDir]
 * <p>
 * Loads and enables the plug-in (data in dataDir, default run/), then plays one action a line from
 * standard input, runs one tick, and prints what each player was shown, colour codes stripped.
 * "stop" or the end of input disables the plug-in.
 */
public final class Main {
    private static final String USAGE = String.join("\n",
            "Lines: join <name> [op] | quit <name> | tick <n> | stop",
            "  <name> /<command> <args> | <name> tab /<command> <args> | <name> chat <text>",
            "  <name> click <rawSlot> [right|shift] | <name> inv | <name> close",
            "  <name> give <slot> <MATERIAL> [amount] | <name> hold <slot> | <name> use",
            "  <name> tp <x> <y> <z> [world] | <name> place <x> <y> <z> <MATERIAL> | <name> break <x> <y> <z>",
            "  <name> damage <amount> [byPlayer] | <name> respawn");

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: Main <plugin.jar> [dataDir]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(new File(args.length > 1 ? args[1] : "run"));
        server.load(new File(args[0]));
        Map<StandInPlayer, Integer> printed = new IdentityHashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            // Only leading blanks go: a trailing space matters to tab completion.
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                play(server, line);
            } catch (RuntimeException ex) {
                System.out.println("! " + ex);
            }
            server.tick(1);
            for (StandInPlayer player : server.getOnlinePlayers()) {
                printed.putIfAbsent(player, 0);
            }
            printed.forEach((player, done) -> {
                List<String> output = player.output();
                for (int i = done; i < output.size(); i++) {
                    System.out.println("[" + player.getName() + "] " + ChatColor.stripColor(output.get(i)));
                }
                printed.put(player, output.size());
            });
        }
        server.stop();
    }

    private static void play(StandInServer server, String line) {
        String[] w = line.split(" +");
        if (w[0].equals("join") && w.length >= 2) {
            server.join(w[1], w.length > 2 && w[2].equals("op"));
            return;
        }
        if (w[0].equals("tick") && w.length == 2) {
            server.tick(Integer.parseInt(w[1]));
            return;
        }
        if (w.length < 2) {
            System.out.println(USAGE);
            return;
        }
        boolean quit = w[0].equals("quit") && w.length == 2;
        StandInPlayer p = server.getPlayerExact(quit ? w[1] : w[0]);
        if (p == null) {
            System.out.println("No player " + (quit ? w[1] : w[0]) + " is online.");
            return;
        }
        if (quit) {
            server.quit(p);
            return;
        }
        String rest = line.substring(w[0].length()).stripLeading();
        if (w[1].startsWith("/")) {
            server.command(p, rest);
            return;
        }
        String after = rest.substring(w[1].length()).stripLeading();
        switch (w[1]) {
            case "tab" -> System.out.println("[" + p.getName() + "] tab: " + server.tabComplete(p, after));
            case "chat" -> server.chat(p, after);
            case "click" -> p.click(Integer.parseInt(w[2]), w.length < 4 ? ClickType.LEFT
                    : w[3].equals("right") ? ClickType.RIGHT : w[3].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)));
            case "inv" -> printInventory(p);
            case "close" -> p.closeInventory();
            case "give" -> p.getInventory().setItem(Integer.parseInt(w[2]),
                    new ItemStack(Material.valueOf(w[3].toUpperCase(Locale.ROOT)), w.length > 4 ? Integer.parseInt(w[4]) : 1));
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "use" -> p.use();
            case "tp" -> {
                World world = w.length > 5 ? server.getWorld(w[5]) : p.getWorld();
                p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            }
            case "place" -> p.placeBlock(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                    Material.valueOf(w[5].toUpperCase(Locale.ROOT)));
            case "break" -> p.breakBlock(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "damage" -> {
                if (w.length > 3) {
                    p.damage(Double.parseDouble(w[2]), server.getPlayerExact(w[3]));
                } else {
                    p.damage(Double.parseDouble(w[2]));
                }
            }
            case "respawn" -> p.respawn();
            default -> System.out.println(USAGE);
        }
    }

    /**
     * The open window's slots (raw slot numbers), then the player's own slots with the raw slots a
     * click on them takes. Runs of equal items (the background) print as one line.
     */
    private static void printInventory(StandInPlayer p) {
        Inventory top = p.getOpenInventory().getTopInventory();
        String name = "[" + p.getName() + "] ";
        if (!p.inOwnView()) {
            System.out.println(name + "open: " + ChatColor.stripColor(p.getOpenInventory().getTitle()) + " (" + top.getSize() + " slots)");
            printSlots(name + "  ", top, 0, top.getSize() - 1, null);
        }
        System.out.println(name + "own items (held slot " + p.getInventory().getHeldItemSlot() + "):");
        printSlots(name + "  slot ", p.getInventory(), 0, 8, top.getSize() + 27);
        printSlots(name + "  slot ", p.getInventory(), 9, 35, top.getSize() - 9);
        printSlots(name + "  slot ", p.getInventory(), 36, 40, null);
    }

    /**
     * Slots from..to; with a rawOffset the raw slot (slot + rawOffset) is shown too.
     */
    private static void printSlots(String prefix, Inventory inventory, int from, int to, Integer rawOffset) {
        for (int slot = from; slot <= to; slot++) {
            if (inventory.getItem(slot) == null) {
                continue;
            }
            String item = describe(inventory.getItem(slot));
            int last = slot;
            while (last < to && inventory.getItem(last + 1) != null && describe(inventory.getItem(last + 1)).equals(item)) {
                last++;
            }
            String range = last == slot ? String.valueOf(slot) : slot + "-" + last;
            String raw = rawOffset == null ? "" : " (raw " + (last == slot ? slot + rawOffset : (slot + rawOffset) + "-" + (last + rawOffset)) + ")";
            System.out.println(prefix + range + raw + ": " + item);
            slot = last;
        }
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) {
            text.append(" x").append(item.getAmount());
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" [").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        }
        return text.toString();
    }
}

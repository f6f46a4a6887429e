/*
 * Covers the duel request flow on the shared duel setup. /duel opens a gamemode menu and then a
 * rounds menu, and the target gets a chat line with clickable accept and deny buttons. /duel
 * accept or deny then consumes the pending request, which is stored per target and sender.
 * Challenges to yourself, to a busy or offline player, or to someone who turned requests off in
 * /settings are refused.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvefen.model.DuelMatch;
import com.zenvefen.model.DuelRequest;
import com.zenvefen.standin.StandInPlayer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class DuelRequestTest extends DuelTestBase {
    @Test
    void d1_duelThroughGamemodeAndRoundsMenus() {
        cmd(alice, "/duel bob");
        assertEquals("Choose a Gamemode", title(alice));
        assertEquals("NoDebuff", name(slot(alice, 0)));
        click(alice, 0);
        assertEquals("Choose Rounds", title(alice));
        // Slot 4 of the rounds menu shows the target's name, and slot 20 picks three rounds.
        assertEquals("bob", name(slot(alice, 4)));
        click(alice, 20);
        assertEquals("Crafting", title(alice));
        assertSaw(alice, "Sent duel request to bob.");
        // Requests are looked up with the target first and the sender second.
        DuelRequest request = plugin.getDuelRequestManager().getRequest(bob, alice);
        assertEquals("nodebuff", request.getGamemodeId());
        assertEquals(3, request.getTotalRounds());

        cmd(alice, "/duel alice");
        assertSaw(alice, "You cannot target yourself.");
        StandInPlayer carol = server.join("carol", false);
        StandInPlayer dave = server.join("dave", false);
        duel(carol, dave);
        alice.clearMessages();
        cmd(alice, "/duel carol");
        // carol is in a match with dave, so she counts as busy and no menu opens.
        assertSaw(alice, "That player is busy.");
        assertEquals("Crafting", title(alice));
        server.quit(bob);
        cmd(alice, "/duel bob");
        assertSaw(alice, "Player not found.");
    }

    @Test
    void d2_targetGetsClickableAcceptAndDeny() {
        challenge(alice, bob);
        // Three rounds is announced as first to 2, the majority of three.
        assertSaw(bob, "alice has challenged you in NoDebuff (first to 2).");
        Map<String, String> buttons = new LinkedHashMap<>();
        // A button may sit in any component of any line, so every top-level component is walked.
        for (BaseComponent[] line : bob.components()) {
            for (BaseComponent component : line) {
                collectCommands(component, buttons);
            }
        }
        assertEquals(Map.of("[✔ ACCEPT]", "/duel accept alice", "[✖ DENY]", "/duel deny alice"), buttons);
    }

    /**
     * Walks a component and, recursively, its extra children, recording each one that runs a
     * command as its text without colour codes mapped to that command; a later button with the
     * same text would replace an earlier one.
     */
    private static void collectCommands(BaseComponent component, Map<String, String> buttons) {
        ClickEvent click = component.getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
            buttons.put(ChatColor.stripColor(component.toLegacyText()), click.getValue());
        }
        if (component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) {
                collectCommands(extra, buttons);
            }
        }
    }

    @Test
    void d3_acceptStartsTheSeries() {
        challenge(alice, bob);
        cmd(bob, "/duel accept alice");
        assertSaw(bob, "You accepted the duel request from alice.");
        DuelMatch match = plugin.getMatchManager().getMatch(alice);
        // Both players map to the same match object, built from the request's gamemode and round
        // count.
        assertSame(match, plugin.getMatchManager().getMatch(bob));
        assertEquals("nodebuff", match.getGamemodeId());
        assertEquals(3, match.getTotalRounds());
        assertTrue(arena.isInUse());
        assertTrue(bob.titles().contains("§6Duel Accepted! | "), () -> bob.titles().toString());

        // The first accept consumed the request, so a second finds nothing.
        cmd(bob, "/duel accept alice");
        assertSaw(bob, "No pending duel request from that player.");
    }

    @Test
    void d4_denyDropsTheRequest() {
        challenge(alice, bob);
        // Tab completion after "accept" offers the senders of pending requests; the deny leaves
        // none.
        assertEquals(List.of("alice"), server.tabComplete(bob, "/duel accept "));
        cmd(bob, "/duel deny alice");
        assertSaw(bob, "You denied the duel request from alice.");
        assertEquals(List.of(), server.tabComplete(bob, "/duel accept "));
        cmd(bob, "/duel accept alice");
        assertSaw(bob, "No pending duel request from that player.");
    }

    @Test
    void st2_duelRequestsOffRefuseChallenges() {
        cmd(bob, "/settings");
        // Slot 3 of the settings menu turns duel requests off, so the request is refused on
        // alice's side and never stored or shown to bob.
        click(bob, 3);
        bob.closeInventory();
        challenge(alice, bob);
        assertSaw(alice, "That player has duel requests disabled.");
        assertNull(plugin.getDuelRequestManager().getRequest(bob, alice));
        assertFalse(saw(bob, "has challenged you"));
    }
}

/*
 * Restarts the server with its log captured, then checks that the plug-in enabled, each of the
 * eleven commands has an executor, and YML storage created gamemodes.yml in the data folder.
 */
package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {
    @Test
    void s1_enableWithYmlStorage() {
        List<String> logged = logged(this::restart);
        assertTrue(plugin.isEnabled());
        assertTrue(logged.contains("ZenveFen enabled."), logged::toString);
        for (String name : List.of("practiceeditor", "queue", "leave", "spectate", "setpracticespawn", "kiteditor",
                "duel", "zenvefen", "settings", "friend", "party")) {
            // Passing the name as the message makes a failure name its command.
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        assertTrue(new File(plugin.getDataFolder(), "gamemodes.yml").isFile(), "YML storage files");
    }
}

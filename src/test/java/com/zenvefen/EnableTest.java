package com.zenvefen;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {
    @Test
    void s1_enableWithYmlStorage() {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("ZenveFen");
        logger.addHandler(handler);
        try {
            restart();
        } finally {
            logger.removeHandler(handler);
        }
        assertTrue(plugin.isEnabled());
        assertTrue(logged.contains("ZenveFen enabled."), logged::toString);
        for (String name : List.of("practiceeditor", "queue", "leave", "spectate", "setpracticespawn", "kiteditor",
                "duel", "zenvefen", "settings", "friend", "party")) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        assertTrue(new File(plugin.getDataFolder(), "gamemodes.yml").isFile(), "YML storage files");
    }
}

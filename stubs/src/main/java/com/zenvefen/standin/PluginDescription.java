// Part of the stand-in server for the ZenveFen build and tests: what it reads from plugin.yml.
package com.zenvefen.standin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Name, main class, commands (name to their plugin.yml entries: description, usage, aliases,
 * permission, permission-message) and the default of each declared permission.
 */
public final class PluginDescription {
    private final String name;
    private final String main;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, String> permissionDefaults;

    public PluginDescription(String name, String main) {
        this(name, main, Collections.emptyMap(), Collections.emptyMap());
    }

    private PluginDescription(String name, String main, Map<String, Map<String, Object>> commands,
                              Map<String, String> permissionDefaults) {
        this.name = name;
        this.main = main;
        this.commands = commands;
        this.permissionDefaults = permissionDefaults;
    }

    @SuppressWarnings("unchecked")
    public static PluginDescription load(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (yml.get("commands") instanceof Map<?, ?> section) {
            section.forEach((command, spec) -> commands.put(String.valueOf(command),
                    spec instanceof Map<?, ?> ? (Map<String, Object>) spec : Collections.emptyMap()));
        }
        Map<String, String> permissions = new LinkedHashMap<>();
        if (yml.get("permissions") instanceof Map<?, ?> section) {
            section.forEach((permission, spec) -> {
                Object def = spec instanceof Map<?, ?> map ? map.get("default") : null;
                permissions.put(String.valueOf(permission).toLowerCase(Locale.ROOT), def == null ? "op" : String.valueOf(def));
            });
        }
        return new PluginDescription(String.valueOf(yml.get("name")), String.valueOf(yml.get("main")), commands, permissions);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /**
     * What the permission's default gives an op or a non-op (true, false, op, not op), or null
     * when this plug-in does not declare it.
     */
    public Boolean permissionDefault(String permission, boolean op) {
        String def = permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
        if (def == null) {
            return null;
        }
        switch (def.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true":
                return true;
            case "false":
                return false;
            case "notop":
            case "!op":
            case "notoperator":
            case "!operator":
                return !op;
            default:
                return op;
        }
    }
}

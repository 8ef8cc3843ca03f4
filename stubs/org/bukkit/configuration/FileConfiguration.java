// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** Reads a YAML file; a missing or empty file gives an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.isFile()) return new FileConfiguration(Map.of());
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> values = new Yaml().load(in);
            return new FileConfiguration(values == null ? Map.of() : values);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}

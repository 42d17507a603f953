// Stand-in for Bukkit's YAML config, written from this project's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/**
 * A plugin's config.yml: the data folder's values over the jar's defaults.
 */
public class FileConfiguration {
  private final Map<String, Object> values = new HashMap<>();

  public FileConfiguration(URL defaults, File file) {
    try {
      read(defaults);
      if (file.exists()) {
        read(file.toURI().toURL());
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void read(URL url) throws IOException {
    try (InputStream in = url.openStream()) {
      Map<String, Object> map = new Yaml().load(in);
      if (map != null) {
        values.putAll(map);
      }
    }
  }

  public FileConfiguration options() {
    return this;
  }

  /** Copying defaults only matters when the config is saved, which no build does. */
  public FileConfiguration copyDefaults(boolean copy) {
    return this;
  }

  public double getDouble(String path) {
    Object value = values.get(path);
    return value instanceof Number ? ((Number) value).doubleValue() : 0;
  }
}

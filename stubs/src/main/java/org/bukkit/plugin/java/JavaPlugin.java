// Stand-in for Bukkit's plugin base class, written from this project's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plugin's main class, with its server, data folder, logger and config.
 */
public class JavaPlugin {
  private Server server;
  private File dataFolder;
  private URLClassLoader loader;
  private FileConfiguration config;
  private final Logger logger = Logger.getAnonymousLogger();

  /** Called by the server once it has created the plugin from its jar. */
  public void init(String name, Server server, File dataFolder, URLClassLoader loader) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.loader = loader;
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      public void publish(LogRecord record) {
        System.out.println("[" + name + "] " + record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    });
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public Logger getLogger() {
    return logger;
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      config = new FileConfiguration(loader.findResource("config.yml"), new File(dataFolder, "config.yml"));
    }
    return config;
  }

  /** Copies the jar's config.yml into the data folder unless one is there. */
  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (!file.exists()) {
      dataFolder.mkdirs();
      try (InputStream in = loader.findResource("config.yml").openStream()) {
        Files.copy(in, file.toPath());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}

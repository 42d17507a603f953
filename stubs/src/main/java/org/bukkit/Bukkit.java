// Stand-in for Bukkit's static access to the server, written from this project's calls.
package org.bukkit;

import org.bukkit.entity.Player;

/**
 * Static access to the running server.
 */
public final class Bukkit {
  static Server server;

  public static Server getServer() {
    return server;
  }

  public static Player getPlayer(String name) {
    return server.getPlayer(name);
  }
}

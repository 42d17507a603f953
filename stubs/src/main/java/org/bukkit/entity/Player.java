// Stand-in for Bukkit's player, written from this project's calls.
package org.bukkit.entity;

import java.util.Set;

/**
 * An online player with the permissions given when he joined.
 */
public class Player extends Entity {
  private final String name;
  private final Set<String> permissions;

  public Player(String name, Set<String> permissions) {
    this.name = name;
    this.permissions = permissions;
  }

  public String getName() {
    return name;
  }

  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  public void sendMessage(String message) {
    System.out.println("[to " + name + "] " + message);
  }
}

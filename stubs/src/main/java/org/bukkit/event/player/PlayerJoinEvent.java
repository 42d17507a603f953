// Stand-in for Bukkit's join event, written from this project's calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player coming online.
 */
public class PlayerJoinEvent {
  private final Player player;

  public PlayerJoinEvent(Player player) {
    this.player = player;
  }

  public Player getPlayer() {
    return player;
  }
}

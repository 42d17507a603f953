// Stand-in for Bukkit's death event, written from this project's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * A player dying.
 */
public class PlayerDeathEvent {
  private final Player player;

  public PlayerDeathEvent(Player player) {
    this.player = player;
  }

  public Player getEntity() {
    return player;
  }
}

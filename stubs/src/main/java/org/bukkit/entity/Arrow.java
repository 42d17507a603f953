// Stand-in for Bukkit's arrow, written from this project's calls.
package org.bukkit.entity;

/**
 * An arrow and the entity that shot it.
 */
public class Arrow extends Entity {
  private final Entity shooter;

  public Arrow(Entity shooter) {
    this.shooter = shooter;
  }

  public Entity getShooter() {
    return shooter;
  }
}

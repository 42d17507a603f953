// Stand-in for Bukkit's chat colours, written from this project's calls.
package org.bukkit;

/**
 * Chat formats that read as their colour codes when joined into text.
 */
public enum ChatColor {
  DARK_AQUA('3'), AQUA('b'), BOLD('l');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}

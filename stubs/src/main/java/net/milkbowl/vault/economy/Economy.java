// Stand-in for Vault's economy service, written from this project's calls.
package net.milkbowl.vault.economy;

/**
 * The economy that players are paid through.
 */
public interface Economy {
  void depositPlayer(String playerName, double amount);
}

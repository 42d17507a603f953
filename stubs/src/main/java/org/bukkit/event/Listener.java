// Stand-in for Bukkit's listener, written from this project's calls.
package org.bukkit.event;

/**
 * An object whose event handlers are registered with the server.
 */
public interface Listener {
}

// Stand-in for Bukkit's entity, written from this project's calls.
package org.bukkit.entity;

/**
 * Something in the world that can deal or take damage, such as a skeleton.
 */
public class Entity {
}

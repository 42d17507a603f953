// Stand-in for Bukkit's service registration, written from this project's calls.
package org.bukkit.plugin;

/**
 * The provider registered for a service, such as Vault's economy.
 */
public class RegisteredServiceProvider<T> {
  private final T provider;

  public RegisteredServiceProvider(T provider) {
    this.provider = provider;
  }

  public T getProvider() {
    return provider;
  }
}

// Stand-in for the Minecraft server that hosts a Bukkit plugin, written from this project's calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, its plugin manager, services manager and scheduler, played from a console.
 */
public class Server {
  private final Map<String, Player> players = new HashMap<>();
  private final Map<String, JavaPlugin> plugins = new HashMap<>();
  private final Set<JavaPlugin> enabled = new HashSet<>();
  private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
  private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
  private final List<Runnable> tasks = new ArrayList<>();

  /** Starts the plugin jar given as the argument with plugins/ in the working directory. */
  public static void main(String[] args) throws Exception {
    run(new File(args[0]), new File("plugins"), new BufferedReader(new InputStreamReader(System.in)));
  }

  /** Loads and enables the plugin, plays the console's commands, then disables it. */
  public static void run(File jar, File folder, BufferedReader console) throws Exception {
    Server server = new Server();
    Bukkit.server = server;
    Map<String, Double> balances = new HashMap<>();
    Economy economy = (name, amount) -> System.out.println("[Economy] " + name + " +" + amount
        + ", balance " + balances.merge(name, amount, Double::sum));
    server.services.put(Economy.class, new RegisteredServiceProvider<>(economy));

    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    String name = (String) description.get("name");
    System.out.println("[Server] Loading " + name + " v" + description.get("version"));
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    plugin.init(name, server, new File(folder, name), loader);
    server.plugins.put(name, plugin);
    server.enabled.add(plugin);
    plugin.onEnable();
    server.tick();
    for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); server.tick()) {
      try {
        server.command(line.trim().split("\\s+"));
      } catch (RuntimeException e) {
        System.out.println("Usage: join NAME [PERMISSION...] | leave NAME | hit DAMAGER VICTIM DAMAGE"
            + " | shoot SHOOTER VICTIM DAMAGE | die NAME | stop");
      }
    }
    server.disablePlugin(plugin);
  }

  private void command(String[] args) {
    switch (args[0]) {
      case "join":
        Player player = new Player(args[1], new HashSet<>(Arrays.asList(args).subList(2, args.length)));
        players.put(args[1], player);
        callEvent(new PlayerJoinEvent(player));
        break;
      case "leave":
        players.remove(args[1]);
        break;
      case "hit":
        callEvent(new EntityDamageByEntityEvent(entity(args[1]), entity(args[2]), Double.parseDouble(args[3])));
        break;
      case "shoot":
        callEvent(new EntityDamageByEntityEvent(new Arrow(entity(args[1])), entity(args[2]), Double.parseDouble(args[3])));
        break;
      case "die":
        callEvent(new PlayerDeathEvent(Objects.requireNonNull(players.get(args[1]))));
        break;
      default:
        throw new IllegalArgumentException(args[0]);
    }
  }

  /** An online player by that name, else a non-player entity. */
  private Entity entity(String name) {
    Entity player = players.get(name);
    return player != null ? player : new Entity();
  }

  private void callEvent(Object event) {
    for (Map.Entry<Listener, JavaPlugin> listener : new ArrayList<>(listeners.entrySet())) {
      if (!enabled.contains(listener.getValue())) {
        continue;
      }
      for (Method method : listener.getKey().getClass().getMethods()) {
        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
            && method.getParameterTypes()[0].isInstance(event)) {
          try {
            method.invoke(listener.getKey(), event);
          } catch (IllegalAccessException | InvocationTargetException e) {
            System.out.println("[Server] Could not pass event to " + method.getName() + ": " + e.getCause());
          }
        }
      }
    }
  }

  /** Runs what was scheduled before this tick. */
  private void tick() {
    List<Runnable> due = new ArrayList<>(tasks);
    tasks.clear();
    due.forEach(Runnable::run);
  }

  /**
   * Only an exact name finds a player in this stub, whereas Bukkit's getPlayer also matches a
   * case-insensitive name prefix.
   */
  public Player getPlayer(String name) {
    return players.get(name);
  }

  /**
   * Plugin manager, services manager and scheduler are all this one object here, whereas Bukkit
   * returns separate PluginManager, ServicesManager and BukkitScheduler objects.
   */
  public Server getPluginManager() {
    return this;
  }

  public Server getServicesManager() {
    return this;
  }

  public Server getScheduler() {
    return this;
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    listeners.put(listener, plugin);
  }

  public JavaPlugin getPlugin(String name) {
    return plugins.get(name);
  }

  /**
   * This stub only calls onDisable and mutes the plugin's listeners; unlike Bukkit, it does not
   * cancel the plugin's queued tasks, which still run on the next tick.
   */
  public void disablePlugin(JavaPlugin plugin) {
    if (enabled.remove(plugin)) {
      plugin.onDisable();
    }
  }

  @SuppressWarnings("unchecked")
  public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
    return (RegisteredServiceProvider<T>) services.get(service);
  }

  /**
   * The plugin argument is ignored and nothing is returned here, whereas Bukkit's runTask returns
   * a BukkitTask tied to that plugin.
   */
  public void runTask(JavaPlugin plugin, Runnable task) {
    tasks.add(task);
  }
}

/*
 * Pays players from a Vault economy when someone they damaged dies. Player hits and player-shot
 * arrows append Hit records to the shared hits map, keyed by the victim's name. On the victim's
 * death, damage is summed per hitter and each hitter's share of the total is paid out of the
 * configured price-per-kill. The victim's entry is then removed.
 */
package net.welvitec.payout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class WelviTecPayout extends JavaPlugin implements Listener{

  /**
   * Maps a victim's name to the hits taken since joining or since the last death; a null value
   * counts as no hits.
   */
  public HashMap<String, List<Hit>> hits = new HashMap<String, List<Hit>>();
  /**
   * Full amount split among the hitters for one death, read from price-per-kill at enable.
   */
  public double ppk;
  public Economy economy;
  
  public void onEnable() {
    getLogger().info("WelviTecPayout has been enabled!");
    getServer().getPluginManager().registerEvents(this, this);
    
    // Defaults are written only when the data folder itself is missing, not when just the config
    // file is.
    if (!new File(getDataFolder().toString()).exists()) {
      getLogger().info("Generating config!");
      getConfig().options().copyDefaults(true);
      saveDefaultConfig();
      getLogger().info("Generation complete!");
    }
    
    ppk = getConfig().getDouble("price-per-kill");
    // Leaves economy null if no Vault Economy provider is registered; the result is ignored here,
    // so onDeath checks economy for null.
    setupEconomy();
  }
  
  private boolean setupEconomy() {
    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
    if (economyProvider != null) {
        economy = economyProvider.getProvider();
    }
    return (economy != null);
  }
  
  public void onDisable() {
    getLogger().info("WelviTecPayout has been disabled! Cya later!");
  }

  public String getPrefix() {
    return "" + ChatColor.DARK_AQUA;
  }
  
  @EventHandler 
  public void onJoin(PlayerJoinEvent e) {
    // Clears any hits recorded under this name from an earlier session.
    hits.put(e.getPlayer().getName(), null);
  }
  
  @EventHandler
  public void onHit(EntityDamageByEntityEvent e) {
    if (e.getDamager() instanceof Player && e.getEntity() instanceof Player) {
      Player hurt = (Player) e.getEntity();
      Player damager = (Player) e.getDamager();
      
      Hit hit = new Hit();
      hit.setDamage(e.getDamage());
      hit.setHitter(damager.getName());
      hit.setHit(hurt.getName());
      
      // Builds a fresh list from the old one plus the new hit, then replaces the map entry.
      List<Hit> hitList = new ArrayList<Hit>();
      if (hits.get(hurt.getName()) != null) {
        for (Hit h : hits.get(hurt.getName())) {
          hitList.add(h);
        }
      }
      hitList.add(hit);
      hits.put(hurt.getName(), hitList);
    } else if (e.getDamager() instanceof Arrow && e.getEntity() instanceof Player) {
      Player hurt = (Player) e.getEntity();
      Arrow arrow = (Arrow) e.getDamager();
      
      // Arrows from non-player shooters are ignored.
      if (!(arrow.getShooter() instanceof Player)) {
        return;
      } else {
        Player damager = (Player) arrow.getShooter();
        // A player's own arrow is not recorded against him.
        if (hurt.getName().equalsIgnoreCase(damager.getName())) {
          return;
        }
        
        Hit hit = new Hit();
        hit.setDamage(e.getDamage());
        hit.setHitter(damager.getName());
        hit.setHit(hurt.getName());
        
        List<Hit> hitList = new ArrayList<Hit>();
        if (hits.get(hurt.getName()) != null) {
          for (Hit h : hits.get(hurt.getName())) {
            hitList.add(h);
          }
        }
        hitList.add(hit);
        
        hits.put(hurt.getName(), hitList);
      }
    }
  }
  
  @EventHandler
  public void onDeath(PlayerDeathEvent e) {
    Player died = e.getEntity();
    
    List<Hit> damageTo = hits.get(died.getName());
    if (damageTo == null) {
      return;
    }
    
    double total = 0.0;
    HashMap<String, Double> damage = new HashMap<String, Double>();
    
    for (Hit h : damageTo) {
      total = total+h.getDamage();
      try {
        // For a hitter's first hit, damage.get returns null and unboxing it throws
        // NullPointerException, so the catch stores that damage as the starting sum.
        damage.put(h.getHitter(), damage.get(h.getHitter())+h.getDamage());
      } catch (NullPointerException ex) {
        damage.put(h.getHitter(), h.getDamage());
      }
    }
    
    for (String s : damage.keySet()) {
      // Example: with ppk 100, A dealt 6 and B dealt 4, so the total is 10; A gets ratio 0.6, is
      // paid 60 and shown 60 percent, and B is paid 40. Math.round gives whole numbers, which
      // print as 60.0 in the message.
      double ratio = damage.get(s)/total;
      double toGive = ppk*ratio;
      double percent = ratio*100;
      
      toGive = Math.round(toGive);
      percent = Math.round(percent);
      
      // Hitters who are offline or lack the mibluepayout.pay permission get nothing, and their
      // share is not passed to the others.
      if (economy != null && Bukkit.getPlayer(s) != null && Bukkit.getPlayer(s).hasPermission("mibluepayout.pay")) {
        economy.depositPlayer(s, toGive);
        
        // The player may have gone offline in the meantime.
        try {
          Player p = Bukkit.getPlayer(s);
          p.sendMessage(getPrefix()+"You have been given "+ChatColor.AQUA+ChatColor.BOLD+"$"+toGive+ChatColor.DARK_AQUA+" because you did "+ChatColor.AQUA+ChatColor.BOLD+percent+ChatColor.DARK_AQUA+" percent of the damage to "+ChatColor.AQUA+ChatColor.BOLD+e.getEntity().getName()+ChatColor.DARK_AQUA+".");
        } catch (NullPointerException ex) {
          continue;
        }
      }
    }
    // Removing the entry means the victim's next death counts only hits taken after this one.
    hits.remove(died.getName());
  }
}

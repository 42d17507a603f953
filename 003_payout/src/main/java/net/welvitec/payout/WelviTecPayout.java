/*
 * Pays players for kills in proportion to the damage they dealt. A join resets that player's hit
 * record. Player-versus-player damage, from melee or from arrows shot by a player, appends a Hit
 * to the victim's list in a shared map keyed by name. On death, the handler sums that list per
 * hitter and deposits each hitter's share of the configured per-kill price through the Vault
 * economy. It then messages each paid hitter and drops the victim's list. The economy provider
 * must be found at enable time, or deaths pay nothing.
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
	 * Maps a victim's name to the hits received since their last join or death; a null value means
	 * no hits recorded yet.
	 */
	public HashMap<String, List<Hit>> hits = new HashMap<String, List<Hit>>();
	public double ppk;
	public Economy economy;
	public void onEnable(){
		getLogger().info("WelviTecPayout has been enabled!");
		this.getServer().getPluginManager().registerEvents(this, this);
		// Config defaults are written only when the data folder does not exist at all.
		if(!new File(this.getDataFolder().toString()).exists()){
			getLogger().info("Generating config!");
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();
			getLogger().info("Generation complete!");
		}
		// This is the total paid out per death, split among the damagers.
		ppk = getConfig().getDouble("price-per-kill");
		setupEconomy();
	}
	private boolean setupEconomy()
    {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        // onEnable ignores this result; economy stays null when no provider is registered.
        return (economy != null);
    }
	public void onDisable(){
		getLogger().info("WelviTecPayout has been disabled! Cya later!");
	}
	
	public ChatColor getPrefix()
	{
		return ChatColor.DARK_AQUA;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		hits.put(event.getPlayer().getName(), null);
	}
	
	@EventHandler
	public void onHit(EntityDamageByEntityEvent event)
	{
		if(event.getDamager() instanceof Player && event.getEntity() instanceof Player)
		{
			Player hurt = (Player) event.getEntity();
			Player damager = (Player) event.getDamager();
			// Self-damage is ignored, with names compared case-insensitively.
			if(hurt.getName().equalsIgnoreCase(damager.getName())) return;
			Hit hit = new Hit();
			hit.setDamage(event.getDamage());
			hit.setHitter(damager.getName());
			hit.setHit(hurt.getName());
			// Builds a new list that copies the earlier hits, adds this one, then replaces the map
			// entry.
			List<Hit> hitList = new ArrayList<Hit>();
			if(!(hits.get(hurt.getName()) == null))
			for(Hit h: hits.get(hurt.getName()))
			{
				hitList.add(h);
			}
			hitList.add(hit);
			hits.put(hurt.getName(), hitList);
		}else if((event.getDamager() instanceof Arrow) && (event.getEntity() instanceof Player)){
			Player hurt = (Player) event.getEntity();
			Arrow arrow = (Arrow)event.getDamager();
			// Arrows shot by non-players are not recorded.
			if(arrow.getShooter() instanceof Player)
			{
				Player damager = (Player)arrow.getShooter();
				if(hurt.getName().equalsIgnoreCase(damager.getName())) return;
				Hit hit = new Hit();
				hit.setDamage(event.getDamage());
				hit.setHitter(damager.getName());
				hit.setHit(hurt.getName());
				List<Hit> hitList = new ArrayList<Hit>();
				if(!(hits.get(hurt.getName()) == null))
				for(Hit h: hits.get(hurt.getName()))
				{
					hitList.add(h);
				}
				hitList.add(hit);
				hits.put(hurt.getName(), hitList);
			}
		}
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent event)
	{
		Player died = event.getEntity();
		List<Hit> damageTo = hits.get(died.getName());
		double total = 0.0;
		HashMap<String, Double> damage = new HashMap<String, Double>();
		if(damageTo != null)
		for(Hit h: damageTo)
		{
			total += h.getDamage();
			try
			{
				// For a hitter not yet in the map, get returns null and unboxing throws, so the
				// catch starts that hitter's total.
				damage.put(h.getHitter(), damage.get(h.getHitter()).doubleValue() + h.getDamage());
			}catch(NullPointerException ne)
			{
				// first hit from this hitter, no running total yet
				damage.put(h.getHitter(), h.getDamage());
			}
		}
		for(String s: damage.keySet())
		{
			// For example, with ppk 100 and a hitter who did 6 of 10 total damage, ratio is 0.6,
			// giving toGive 60 and percent 60.
			double ratio = damage.get(s).doubleValue() / total;
			double toGive = ppk * ratio;
			double percent = 100.00f * ratio;
			// Amounts are rounded to whole units, so the payouts may not sum exactly to ppk.
			toGive = Math.round(toGive);
			percent = Math.round(percent);
			// Hitters who are offline or lack the permission get nothing, and their share is not
			// passed on to others.
			if(economy != null && Bukkit.getPlayer(s) != null && Bukkit.getPlayer(s).hasPermission("mibluepayout.pay"))
			{
				economy.depositPlayer(s, toGive);
				try
				{
					Player p = Bukkit.getPlayer(s);
					p.sendMessage( this.getPrefix() + "You have been given " + ChatColor.AQUA + 
							ChatColor.BOLD + 
							"$" + toGive + 
							ChatColor.DARK_AQUA + 
							" because you did " + 
							ChatColor.AQUA + ChatColor.BOLD + percent + ChatColor.DARK_AQUA 
							+ " percent of the damage to " + ChatColor.AQUA + ChatColor.BOLD + event.getEntity().getName() +
							ChatColor.DARK_AQUA + "."
							);
				}catch(NullPointerException ne)
				{
					continue;
				}
			}
		}
		
		// Clears the victim's hits so their next life starts fresh.
		hits.remove(died.getName());
	}
	
}

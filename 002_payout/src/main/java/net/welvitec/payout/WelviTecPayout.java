/*
 * Pays players through a Vault economy when a player they damaged dies, splitting a configured
 * per-kill price by each attacker's share of the recorded damage. The damage handler records every
 * player-on-player hit, by melee or by a player's arrow, in the hits map under the victim's name.
 * The death handler sums that victim's hits, deposits each attacker's share and clears the entry.
 * Enabling loads the price, looks up the economy provider and schedules a remote listing check
 * that can disable the plugin.
 */
package net.welvitec.payout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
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

public final class WelviTecPayout extends JavaPlugin implements Listener
{
	/**
	 * Maps a victim's name to the hits taken since joining or since the last death; a null value
	 * means none are recorded yet.
	 */
	public HashMap<String, List<Hit>> hits = new HashMap<String, List<Hit>>();
	/**
	 * The total amount split among attackers for one kill, read from the price-per-kill config
	 * key.
	 */
	public double ppk;
	public Economy economy;

	@Override
	public void onEnable()
	{
		this.getLogger().info("WelviTecPayout has been enabled!");
		// runTask runs the listing check on the server thread at a later tick, after onEnable has
		// returned; a recall verdict disables the plugin registered as "Payout".
		this.getServer().getScheduler().runTask(this, new Runnable()
		{
			public void run() 
			{
				if (checkWelviTecListing("Payout", "1.1")) 
				{
					getLogger().warning("Disabling plugin...");
					Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin("Payout"));
				}
			}
		});
		this.getServer().getPluginManager().registerEvents(this, this);
		// Defaults are written only when the data folder is missing, so an existing folder keeps
		// its config as is.
		if (!new File(this.getDataFolder().toString()).exists())
		{
			this.getLogger().info("Generating config!");
			this.getConfig().options().copyDefaults(true);
			this.saveDefaultConfig();
			this.getLogger().info("Generation complete!");
		}
		ppk = this.getConfig().getDouble("price-per-kill");
		this.setupEconomy();
	}

	/**
	 * Reads the remote plugin listing; returns true if this version has been recalled.
	 */
	private boolean checkWelviTecListing(String pluginName, String pluginVersion)
	{
		try 
		{
			URL url = new URL("http://plugins.example/plugins.txt");
			// Runs on the server thread, so a slow or silent host must not hold it for long.
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			ArrayList<String> sourceCode = new ArrayList<String>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
			{
				String read = "";
				while  ((read = in.readLine()) != null) {
					sourceCode.add(read);
				}
			}
			// Only lines that begin with the plugin name are read, with the "name-" prefix
			// stripped. For example, "Payout-recalled-if-not=1.2" against version 1.1 returns
			// true, while the value "false" never recalls.
			for (String s : sourceCode) 
			{
				if (s.startsWith(pluginName)) 
				{
					s = s.replace(pluginName + "-", "");
					if (s.startsWith("recalled-if-not=")) 
					{
						s = s.replace("recalled-if-not=", "");
						if ((!s.equalsIgnoreCase("false")) && (!pluginVersion.equalsIgnoreCase(s))) 
						{
							getLogger().info("This version of " + pluginName + " has been recalled. You must use version " + s + " at least.");
							return true;
						}
					}
					else if (s.startsWith("message="))
					{
						s = s.replace("message=", "");
						getLogger().info(s);
					}
					else if (s.startsWith("latest")) 
					{
						s = s.replace("latest=", "");
						if (!pluginVersion.equalsIgnoreCase(s)) 
						{
							getLogger().info("Version outdated! Newest: " + s);
						}
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			// Any failure, including a timeout, falls through to false, so the plugin keeps
			// running.
			getLogger().info("Unable to connect to Example Plugin listing. Will run anyway: " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}


	private boolean setupEconomy()
	{
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) 
		{
			economy = economyProvider.getProvider();
		}

		// When no provider is registered, economy stays null and onDeath deposits nothing.
		return economy != null;
	}

	@Override
	public void onDisable()
	{
		this.getLogger().info("WelviTecPayout has been disabled! Cya later!");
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
		if ((event.getDamager() instanceof Player) && (event.getEntity() instanceof Player)) 
		{
			Player hurt = (Player)event.getEntity();
			Player damager = (Player)event.getDamager();
			// Self-damage is ignored; names are compared without regard to case.
			if (!hurt.getName().equalsIgnoreCase(damager.getName())) 
			{
				Hit hit = new Hit();
				hit.setDamage(event.getDamage());
				hit.setHitter(damager.getName());
				hit.setHit(hurt.getName());
				// The victim's existing hits are copied into a new list, the new hit is appended,
				// and the copy replaces the map entry.
				List<Hit> hitList = new ArrayList<Hit>();
				if (hits.get(hurt.getName()) != null)
				{
					for (Hit h : hits.get(hurt.getName())) 
					{
						hitList.add(h);
					}
				}
				hitList.add(hit);
				hits.put(hurt.getName(), hitList);
			}
		}
		else if ((event.getDamager() instanceof Arrow) && (event.getEntity() instanceof Player)) 
		{
			Player hurt = (Player)event.getEntity();
			Arrow arrow = (Arrow)event.getDamager();
			// Only arrows shot by a player count, and the shooter is credited rather than the
			// arrow.
			if (arrow.getShooter() instanceof Player) 
			{
				Player damager = (Player)arrow.getShooter();
				if (hurt.getName().equalsIgnoreCase(damager.getName())) return;
				Hit hit = new Hit();
				hit.setDamage(event.getDamage());
				hit.setHitter(damager.getName());
				hit.setHit(hurt.getName());
				List<Hit> hitList = new ArrayList<Hit>();
				if (hits.get(hurt.getName()) != null)
				{
					for (Hit h : hits.get(hurt.getName())) 
					{
						hitList.add(h);
					}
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
		// With no recorded hits there is no one to pay.
		if (damageTo == null)
		{
			hits.remove(died.getName());
			return;
		}
		double total = 0.0;
		HashMap<String, Double> damage = new HashMap<String, Double>();
		for (Hit h : damageTo) 
		{
			total += h.getDamage();
			try 
			{
				// On a hitter's first hit, damage.get returns null and unboxing it throws, so the
				// catch starts that hitter's sum.
				damage.put(h.getHitter(), damage.get(h.getHitter()) + h.getDamage());
			}
			catch (NullPointerException e) {
				damage.put(h.getHitter(), h.getDamage());
			}
		}
		for (String s : damage.keySet()) 
		{
			// Example: ppk 100, with hits A 6, B 2 and A 2, gives a total of 10. A's ratio is 0.8,
			// so A gets 80 (80 percent) and B gets 20. Rounding yields whole amounts, so shares of
			// a third of 10 pay 3 each.
			double ratio = damage.get(s) / total;
			double toGive = ppk * ratio;
			double percent = 100.0 * ratio;
			toGive = Math.round(toGive);
			percent = Math.round(percent);
			Player hitter = Bukkit.getPlayer(s);
			// A share is paid only when the economy is present and the hitter is online and holds
			// the payout permission.
			if (economy != null && hitter != null && hitter.hasPermission("mibluepayout.pay"))
			{
				economy.depositPlayer(s, toGive);
				try 
				{
					Player p = Bukkit.getPlayer(s);
					p.sendMessage(getPrefix() + "You have been given " + ChatColor.AQUA + ChatColor.BOLD + "$" + toGive + ChatColor.DARK_AQUA + " because you did " + ChatColor.AQUA + ChatColor.BOLD + percent + ChatColor.DARK_AQUA + " percent of the damage to " + ChatColor.AQUA + ChatColor.BOLD + event.getEntity().getName() + ChatColor.DARK_AQUA + ".");
				}
				catch (NullPointerException e) {}
			}
		}
		// Clearing the victim's entry makes the next life start with no recorded damage.
		hits.remove(died.getName());
	}
}

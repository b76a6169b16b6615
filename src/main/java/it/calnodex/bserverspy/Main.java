/*
 * Plugin entry point that holds the configuration as static fields read by Commands and Listeners.
 * onEnable stores the instance first, then makes sure config.yml exists in the data folder, loads
 * it, and registers the command and the listener. LoadConfig runs at startup and again on
 * "/serverspy reload".
 */
package it.calnodex.bserverspy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	/**
	 * Set at the start of onEnable; the other classes reach the proxy and the reload through it.
	 */
	static Main instance = null; 
	
	public static String version = "1.1.0";

	public static String PERMISSION_ERROR_MESSAGE = "§cInsufficient permissions";
	/**
	 * These defaults stay in use until a load assigns new values.
	 */
	public static String CONSOLE_CHAT_STYLE = "§8[§7$server_name§8] §9$player§b: §7$message";
	public static String GAME_CHAT_STYLE = "§8[§7$server_name§8] §9$player§b: §7$message";

	public static List<String> CommandsToBeLogged = new ArrayList<>();
	public static HashMap<String,String> ServerAppearance = new HashMap<>();
	/**
	 * Keeps its current value unless the config contains the key.
	 */
	public static boolean SHOW_OTHER_SERVER_IN_ACTION_BAR =true;

	@Override
	public void onEnable() {

		instance = this;

		//Operationi di configurazione del plugin (load del config.yml)
		try {
			// A failed setup is only logged, and the command and listener are still registered.
			SetupConfigFile();
		} catch (IOException e) {  getLogger().info("> An error occurred while loading the config file");  }

		//Registrazioni comandi ed eventi
		getProxy().getPluginManager().registerCommand(instance, new Commands());
		getProxy().getPluginManager().registerListener(instance, new Listeners());

		getLogger().info("> Bungee Server Spy v"+version+" by jdoe loaded.");
	}	

	public void SetupConfigFile() throws IOException 
	{
		if (!getDataFolder().exists()) getDataFolder().mkdir();

		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) 
		{
			// The bundled default is copied only when no file exists, so edits to an existing file
			// are kept.
			Files.copy(getResourceAsStream("config.yml"), file.toPath());
			getLogger().info("> Created config.yml");
		}
		LoadConfig();
	}
	
	public void LoadConfig() throws IOException 
	{
		Configuration configuration = ConfigurationProvider
				.getProvider(YamlConfiguration.class)
				.load(new File(getDataFolder(), "config.yml"));

		// Any exception is swallowed, so fields set before the failure keep their new values and
		// later ones keep their old values.
		try { 
			
			// Every load resets the console flag, undoing a manual toggle.
			Commands.SHOW_ON_CONSOLE = configuration.getBoolean("CONSOLE_LOGGER_ON_BY_DEFAULT");
			if(configuration.contains("SHOW_OTHER_SERVER_IN_ACTION_BAR")) SHOW_OTHER_SERVER_IN_ACTION_BAR =  configuration.getBoolean("SHOW_OTHER_SERVER_IN_ACTION_BAR");
			
			PERMISSION_ERROR_MESSAGE = configuration.getString("PERMISSION_ERROR_MESSAGE");
			PERMISSION_ERROR_MESSAGE = PERMISSION_ERROR_MESSAGE.replaceAll("&", "§");
			
			CommandsToBeLogged=configuration.getStringList("LOGGED_COMMANDS");
			// Removes one exact-case entry each of /login and /register, keeping those commands
			// out of the log.
			if(CommandsToBeLogged.contains("/login")) CommandsToBeLogged.remove("/login");
			if(CommandsToBeLogged.contains("/register")) CommandsToBeLogged.remove("/register");
			// Clearing first drops aliases that were deleted from the file before the reload.
			ServerAppearance.clear();
			List<String> ServerNameStyles = configuration.getStringList("SERVERS_NAME_STYLE");
			for(String s : ServerNameStyles)
			{
				// Entries take the form "name:alias"; lines without a colon are skipped and only
				// the first two parts are used, so "lobby:&7Hub" maps lobby to "§7Hub".
				if(s.split(":").length > 1)
					ServerAppearance.put(s.split(":")[0], s.split(":")[1].replaceAll("&", "§"));
			}
			
		} catch (Exception e) {}

	}

}

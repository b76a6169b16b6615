/*
 * Handles the /serverspy command for senders with the serverspy.admin permission: "toggle",
 * "reload", or a usage text when no argument is given. A player's toggle adds or removes their own
 * name in the shared ENABLED_PLAYERS list, and a toggle from any other sender flips the global
 * SHOW_ON_CONSOLE flag. Listeners reads both values when chat arrives, and Main.LoadConfig resets
 * the console flag on every load.
 */
package it.calnodex.bserverspy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class  Commands extends Command implements TabExecutor{

	public Commands() {
		super("serverspy");
	}

	/**
	 * Overwritten from CONSOLE_LOGGER_ON_BY_DEFAULT each time Main.LoadConfig runs, including
	 * through reload.
	 */
	public static boolean SHOW_ON_CONSOLE = false;
	/**
	 * Holds player names, not ids; Listeners also removes a name when that player disconnects.
	 */
	public static List<String> ENABLED_PLAYERS = new ArrayList<String>();

	/**
	 * Offers "toggle" whatever has been typed, and "reload" is never suggested.
	 */
	public ArrayList<String> onTabComplete(CommandSender sender, String[] params) {
		ArrayList<String> l = new ArrayList<String>();
		l.add("toggle");
		return l;
	}
	public void execute(CommandSender commandSender, String[] args) {

		// The permission check comes first, so even the usage text is hidden from other senders.
		if(!commandSender.hasPermission("serverspy.admin"))
		{
			commandSender.sendMessage(new ComponentBuilder(Main.PERMISSION_ERROR_MESSAGE).create());
			return ; 
		}

		if(args.length>0)
		{
			// A first argument other than toggle or reload matches neither branch and sends
			// nothing back.
			if(args[0].equalsIgnoreCase("toggle"))
			{
				// Players toggle only their own spy mode; every other sender falls through to the
				// console flag below.
				if(commandSender instanceof ProxiedPlayer)
				{

					ProxiedPlayer  player =  ((ProxiedPlayer)commandSender);

					if(ENABLED_PLAYERS.contains(player.getName()))
					{
						commandSender.sendMessage(new ComponentBuilder("§6ServerSpy §cOff").create());
						ENABLED_PLAYERS.remove(player.getName());
					}
					else {
						commandSender.sendMessage(new ComponentBuilder("§6ServerSpy §aOn").create());
						commandSender.sendMessage(new ComponentBuilder("§6Chat Messages are now showed in the game chat.").create());
						ENABLED_PLAYERS.add(player.getName());
					}
					// Returning here stops a player's toggle from also flipping the console flag.
					return;
				}

				if(SHOW_ON_CONSOLE)
				{
					commandSender.sendMessage(new ComponentBuilder("§6ServerSpy §cOff").create());
					SHOW_ON_CONSOLE=false;
				}
				else {
					commandSender.sendMessage(new ComponentBuilder("§6ServerSpy §aOn").create());
					commandSender.sendMessage(new ComponentBuilder("§6Chat Messages are now showed in the bungee console.").create());
					SHOW_ON_CONSOLE=true;
				}
			}
			else if(args[0].equalsIgnoreCase("reload"))
			{
				try {
					// If loading throws IOException, the stack trace is printed and the sender
					// gets no reply.
					Main.instance.LoadConfig();
					commandSender.sendMessage(new ComponentBuilder("§bReload done").create());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			commandSender.sendMessage(new ComponentBuilder("§2> ServerSpy by jdoe §3v"+Main.version).create());
			commandSender.sendMessage(new ComponentBuilder("§3| /§bserverspy toggle §d(Turn on-off)").create());
			commandSender.sendMessage(new ComponentBuilder("§3| /§bserverspy reload §dReload the config file").create());
		}


		
	}

}

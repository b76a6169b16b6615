/*
 * Copies player chat, and commands on a configured list, to the proxy console and to players who
 * have spy mode on while on a different backend server. Both copies are built from templates in
 * Main, with the server name replaced by an alias from Main.ServerAppearance when one exists. The
 * shared lists in Commands decide who receives copies, and a disconnect removes the leaving player
 * from them.
 */
package it.calnodex.bserverspy;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Listeners implements Listener {

	/**
	 * Fills the console template in a fixed order: server, then player, then message. Because
	 * $message goes in last, placeholder text typed inside a message stays literal. For example,
	 * with a template of "[$server_name] $player: $message", server "lobby" mapped to "Hub", and
	 * player Alex typing "hi", the result is "[Hub] Alex: hi".
	 */
	public static String replacePlaceHoldersConsole(String server_name,String player_name,String message)
	{
		String out = Main.CONSOLE_CHAT_STYLE;
		if(Main.ServerAppearance.containsKey(server_name))
			out = out.replace("$server_name", Main.ServerAppearance.get(server_name));
		else out = out.replace("$server_name", server_name);

		out = out.replace("$player", player_name);
		out = out.replace("$message", message);
		return out;

	}
	/**
	 * Same substitution as the console version, applied to GAME_CHAT_STYLE.
	 */
	public static String replacePlaceHoldersGameChat(String server_name,String player_name,String message)
	{
		String out = Main.GAME_CHAT_STYLE;
		if(Main.ServerAppearance.containsKey(server_name))
			out = out.replace("$server_name", Main.ServerAppearance.get(server_name));
		else out = out.replace("$server_name", server_name);

		out = out.replace("$player", player_name);
		out = out.replace("$message", message);
		return out;

	}

	@EventHandler
	public void onChatEvent(ChatEvent event) {

		// The sender's name and current server feed every formatted line below.
		ProxiedPlayer player = (ProxiedPlayer) event.getSender();
		
		if(event.isCommand())
		{
			boolean allow = false;
			// Only the first space-separated token is compared, slash included and ignoring case,
			// so "/msg Bob hi" matches an entry "/MSG".
			for(String c : Main.CommandsToBeLogged)
				if(event.getMessage().split(" ")[0].equalsIgnoreCase(c))
				{
					allow=true;
					break;
				}
			// Commands not on the list are neither logged nor forwarded.
			if(!allow) return;
			
			if(Commands.SHOW_ON_CONSOLE)
			{
				String out = replacePlaceHoldersConsole(player.getServer().getInfo().getName(),player.getName(),event.getMessage());
				Main.instance.getProxy().getLogger().info( out);
			}
			if(!Commands.ENABLED_PLAYERS.isEmpty())
			{
				for(String player_name : Commands.ENABLED_PLAYERS)
				{
					// A spy receives a copy only when they are not the sender, are online, and are
					// on a server whose name differs from the sender's, ignoring case.
					if((!player.getName().equalsIgnoreCase(player_name) && (Main.instance.getProxy().getPlayer(player_name) != null && !Main.instance.getProxy().getPlayer(player_name).getServer().getInfo().getName().equalsIgnoreCase(player.getServer().getInfo().getName()))))
					{
						String out = replacePlaceHoldersGameChat(player.getServer().getInfo().getName(),player.getName(),event.getMessage());
						// The config switch decides between the action bar and a normal chat line.
						if(Main.SHOW_OTHER_SERVER_IN_ACTION_BAR)
							Main.instance.getProxy().getPlayer(player_name).sendMessage(ChatMessageType.ACTION_BAR,new ComponentBuilder(out).create()  ) ;
						else Main.instance.getProxy().getPlayer(player_name).sendMessage(new ComponentBuilder(out).create()  ) ;

						
						
					}
				}
			}
			return;
			
		}

		// Ordinary chat follows the same console and spy delivery, without the command filter.
		if(Commands.SHOW_ON_CONSOLE)
		{
			String out = replacePlaceHoldersConsole(player.getServer().getInfo().getName(),player.getName(),event.getMessage());
			Main.instance.getProxy().getLogger().info( out);
		}
		if(!Commands.ENABLED_PLAYERS.isEmpty())
		{
			for(String player_name : Commands.ENABLED_PLAYERS)
			{
				if((!player.getName().equalsIgnoreCase(player_name) && (Main.instance.getProxy().getPlayer(player_name) != null && !Main.instance.getProxy().getPlayer(player_name).getServer().getInfo().getName().equalsIgnoreCase(player.getServer().getInfo().getName()))))
				{
					String out = replacePlaceHoldersGameChat(player.getServer().getInfo().getName(),player.getName(),event.getMessage());
					if(Main.SHOW_OTHER_SERVER_IN_ACTION_BAR)
						Main.instance.getProxy().getPlayer(player_name).sendMessage(ChatMessageType.ACTION_BAR,new ComponentBuilder(out).create()  ) ;
					else Main.instance.getProxy().getPlayer(player_name).sendMessage(new ComponentBuilder(out).create()  ) ;

					
					
				}
			}
		}



	}
	@EventHandler
	public  void onPlayerDisconnectEvent(PlayerDisconnectEvent event)
	{
		ProxiedPlayer player =event.getPlayer();


		// Removing the name on disconnect means spy mode has to be toggled again after the player
		// reconnects.
		if(!Commands.ENABLED_PLAYERS.isEmpty())
		{
			if(Commands.ENABLED_PLAYERS.contains(player.getName()))
			{
				Commands.ENABLED_PLAYERS.remove(player.getName());
			}
		}

	}




}

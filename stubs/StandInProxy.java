// Stand-in for the BungeeCord proxy, which no registry serves: it loads the plug-in jars of a folder with the API's
// own PluginManager and plays the players, their servers and the console from lines of standard input (see README).
// Start: java StandInProxy PLUGINS_FOLDER [ADMIN...]; the admins hold serverspy.admin, the console every permission.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.logging.*;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	/** Each line printed: messages as "RECEIVER> text" (or "RECEIVER [ACTION_BAR]> text"), the log as "log> text". */
	public final List<String> out = new ArrayList<>();
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, ProxiedPlayer> players = new HashMap<>();
	private final Map<String, String> servers = new HashMap<>();
	private final CommandSender console = stub(CommandSender.class, "console");
	private final File folder;
	private final List<String> admins;
	private final PluginManager pluginManager;

	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy(new File(args[0]), Arrays.asList(args).subList(1, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			proxy.line(line);
	}

	public StandInProxy(File folder, List<String> admins) throws Exception {
		this.folder = folder;
		this.admins = admins;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) { print("log> " + new SimpleFormatter().formatMessage(r) + (r.getThrown() == null ? "" : " " + r.getThrown())); }
			public void flush() {}
			public void close() {}
		});
		// setInstance refuses a second proxy in one JVM
		Field instance = ProxyServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(folder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	/** Handles one input line as the proxy would and returns what it printed. */
	public List<String> line(String line) {
		int before = out.size();
		String[] word = line.split(" ", 3);
		if (word[0].equals("tab") && word.length == 3) {
			List<String> results = new ArrayList<>();
			pluginManager.dispatchCommand(player(word[1]), word[2].substring(1), results);
			print(word[1] + " [tab]> " + results);
		} else if (word[0].equals("quit") && word.length == 2) {
			pluginManager.callEvent(new PlayerDisconnectEvent(player(word[1])));
			players.remove(word[1]);
		} else if (word[0].contains("@") && word.length > 1) {
			String[] who = word[0].split("@", 2);
			servers.put(who[0], who[1]);
			ProxiedPlayer player = player(who[0]);
			ChatEvent chat = pluginManager.callEvent(new ChatEvent(player, stub(Server.class, who[1]), line.substring(word[0].length() + 1)));
			if (!chat.isCancelled() && chat.isCommand())
				pluginManager.dispatchCommand(player, chat.getMessage().substring(1));
		} else
			pluginManager.dispatchCommand(console, line);
		return new ArrayList<>(out.subList(before, out.size()));
	}

	private Object print(String line) {
		out.add(line);
		System.out.println(line);
		return null;
	}

	private ProxiedPlayer player(String name) {
		return players.computeIfAbsent(name, n -> stub(ProxiedPlayer.class, n));
	}

	/** A player, the console, a server or the config: answers only the members that get called. */
	private <T> T stub(Class<T> type, String name) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "hasPermission" -> type == CommandSender.class || admins.contains(name);
			case "getServer" -> stub(Server.class, servers.get(name));
			case "getInfo" -> stub(ServerInfo.class, name);
			case "isLogCommands" -> false;
			case "sendMessage" -> print(name + (args.length > 1 ? " [" + args[0] + "]" : "") + "> "
					+ (args[args.length - 1] instanceof BaseComponent[] text ? BaseComponent.toPlainText(text) : args[args.length - 1]));
			default -> throw new UnsupportedOperationException(method.getName());
		}));
	}

	private static UnsupportedOperationException no() {
		return new UnsupportedOperationException();
	}

	/**
	 * Returns the key unchanged and ignores the arguments, whereas BungeeCord looks the key up in
	 * its message bundle and formats the arguments into it.
	 */
	public String getTranslation(String name, Object... args) { return name; }
	public Logger getLogger() { return logger; }
	public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	public PluginManager getPluginManager() { return pluginManager; }
	public CommandSender getConsole() { return console; }
	public File getPluginsFolder() { return folder; }
	public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
	public ProxyConfig getConfig() { return stub(ProxyConfig.class, "config"); }

	/**
	 * From here on, every member throws UnsupportedOperationException where BungeeCord answers,
	 * for example with its name, version, online players, servers or scheduler, or acts, for
	 * example by stopping or broadcasting.
	 */
	public String getName() { throw no(); }
	public String getVersion() { throw no(); }
	public Collection<ProxiedPlayer> getPlayers() { throw no(); }
	public ProxiedPlayer getPlayer(UUID uuid) { throw no(); }
	public Map<String, ServerInfo> getServers() { throw no(); }
	public ServerInfo getServerInfo(String name) { throw no(); }
	public ConfigurationAdapter getConfigurationAdapter() { throw no(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw no(); }
	public ReconnectHandler getReconnectHandler() { throw no(); }
	public void setReconnectHandler(ReconnectHandler handler) { throw no(); }
	public void stop() { throw no(); }
	public void stop(String reason) { throw no(); }
	public void registerChannel(String channel) { throw no(); }
	public void unregisterChannel(String channel) { throw no(); }
	public Collection<String> getChannels() { throw no(); }
	public String getGameVersion() { throw no(); }
	public int getProtocolVersion() { throw no(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw no(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw no(); }
	public TaskScheduler getScheduler() { throw no(); }
	public int getOnlineCount() { throw no(); }
	public void broadcast(String message) { throw no(); }
	public void broadcast(BaseComponent... message) { throw no(); }
	public void broadcast(BaseComponent message) { throw no(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { throw no(); }
	public Title createTitle() { throw no(); }
	public Unsafe unsafe() { throw no(); }
}

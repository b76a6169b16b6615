/*
 * Runs the packaged BServerSpy jar inside a StandInProxy and checks each behaviour only through
 * the lines that proxy prints. Each test calls start, which copies the built jar into a fresh
 * temporary folder; the names passed to start become the players holding serverspy.admin, and the
 * plug-in writes its config.yml under that folder. Tests change the config with edit, by replacing
 * plain text, and then send serverspy reload, so the edit must come before the reload to be seen.
 * Input lines are NAME@SERVER text for a player's chat or command, a bare command for the console,
 * or the tab and quit forms.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Each job of BServerSpy, through the stand-in proxy loading the packaged jar. */
public class BServerSpyIT {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File folder;

	private StandInProxy start(String... admins) throws Exception {
		folder = temp.newFolder();
		// The jar must already be built into target, so these tests only work after packaging;
		// without it Files.copy throws.
		Files.copy(Paths.get("target/BServerSpy-1.1.0.jar"), folder.toPath().resolve("BServerSpy.jar"));
		return new StandInProxy(folder, List.of(admins));
	}

	private Path config() {
		return folder.toPath().resolve("BServerSpy/config.yml");
	}

	private void edit(String from, String to) throws Exception {
		// Every occurrence of from is replaced, and a from that is absent changes nothing without
		// any error, so the later assertion fails instead.
		Files.writeString(config(), Files.readString(config()).replace(from, to));
	}

	@Test
	public void loadWritesTheDefaultConfigOnce() throws Exception {
		assertEquals(List.of("log> [BServerSpy] > Created config.yml", "log> [BServerSpy] > Bungee Server Spy v1.1.0 by jdoe loaded."),
				start().out.subList(2, 4));
		edit("/tell", "/w");
		// A second proxy on the same folder prints the loaded line as its third line with no
		// "Created" line, and the /w edit survives, so an existing config is kept.
		assertEquals("log> [BServerSpy] > Bungee Server Spy v1.1.0 by jdoe loaded.", new StandInProxy(folder, List.of()).out.get(2));
		assertTrue(Files.readString(config()).contains("/w"));
	}

	@Test
	public void helpShowsTheCommands() throws Exception {
		assertEquals(List.of("console> §2> ServerSpy by jdoe §3v1.1.0", "console> §3| /§bserverspy toggle §d(Turn on-off)",
				"console> §3| /§bserverspy reload §dReload the config file"), start().line("serverspy"));
	}

	@Test
	public void withoutPermissionNothingIsToggled() throws Exception {
		StandInProxy proxy = start();
		// start received no admins, so bob lacks the permission; the edited text shows up only
		// after the reload, and &e comes out as §e.
		edit("&cInsufficient", "&eNo");
		proxy.line("serverspy reload");
		assertEquals(List.of("bob> §eNo permissions"), proxy.line("bob@lobby /serverspy toggle"));
	}

	@Test
	public void playerToggle() throws Exception {
		StandInProxy proxy = start("admin");
		assertEquals(List.of("admin> §6ServerSpy §aOn", "admin> §6Chat Messages are now showed in the game chat."),
				proxy.line("admin@lobby /serverspy toggle"));
		// The spy is on lobby and bob is on hub, which has no entry in the default config, so the
		// raw name hub appears, on the action bar.
		assertEquals(List.of("admin [ACTION_BAR]> §8[§7hub§8] §9bob§b: §7hi"), proxy.line("bob@hub hi"));
		assertEquals(List.of("admin> §6ServerSpy §cOff"), proxy.line("admin@lobby /serverspy toggle"));
		assertEquals(List.of(), proxy.line("bob@hub hi"));
	}

	@Test
	public void consoleToggleAndDefault() throws Exception {
		StandInProxy proxy = start();
		assertEquals(List.of("console> §6ServerSpy §aOn", "console> §6Chat Messages are now showed in the bungee console."),
				proxy.line("serverspy toggle"));
		assertEquals(List.of("log> §8[§7hub§8] §9bob§b: §7hi"), proxy.line("bob@hub hi"));
		assertEquals(List.of("console> §6ServerSpy §cOff"), proxy.line("serverspy toggle"));
		assertEquals(List.of(), proxy.line("bob@hub hi"));
		edit("DEFAULT: false", "DEFAULT: true");
		proxy.line("serverspy reload");
		// After the reload with DEFAULT: true, the console receives chat again without a toggle,
		// although it was last toggled off.
		assertEquals(List.of("log> §8[§7hub§8] §9bob§b: §7hi"), proxy.line("bob@hub hi"));
	}

	@Test
	public void reloadRereadsTheConfig() throws Exception {
		StandInProxy proxy = start("admin");
		proxy.line("admin@lobby /serverspy toggle");
		edit("lobby:&aLobby", "hub:&cHub");
		assertEquals(List.of("admin> §bReload done"), proxy.line("admin@lobby /serverspy reload"));
		// Once hub is mapped to &cHub, its colour code is put inside the §7 prefix, giving
		// §7§cHub.
		assertEquals(List.of("admin [ACTION_BAR]> §8[§7§cHub§8] §9bob§b: §7hi"), proxy.line("bob@hub hi"));
	}

	@Test
	public void tabOffersToggle() throws Exception {
		// The trailing space asks for the first argument while it is still empty, and only toggle
		// is offered.
		assertEquals(List.of("admin [tab]> [toggle]"), start("admin").line("tab admin /serverspy "));
	}

	@Test
	public void chatReachesSpiesOnOtherServersOnly() throws Exception {
		StandInProxy proxy = start("admin", "mod");
		proxy.line("admin@survival /serverspy toggle");
		proxy.line("mod@lobby /serverspy toggle");
		// mod shares lobby with bob and receives nothing; only admin on survival does.
		assertEquals(List.of("admin [ACTION_BAR]> §8[§7§aLobby§8] §9bob§b: §7hi"), proxy.line("bob@lobby hi"));
		edit("BAR: true", "BAR: false");
		proxy.line("serverspy reload");
		assertEquals(List.of("admin> §8[§7§aLobby§8] §9bob§b: §7hi"), proxy.line("bob@lobby hi"));
	}

	@Test
	public void onlyLoggedCommandsAreSpied() throws Exception {
		StandInProxy proxy = start("admin");
		edit("- /tell", "- /tell\n- /login");
		proxy.line("serverspy reload");
		proxy.line("serverspy toggle");
		proxy.line("admin@survival /serverspy toggle");
		// The console was toggled first, so its log line comes before admin's; /login, added after
		// /tell, and /me reach no one.
		assertEquals(List.of("log> §8[§7hub§8] §9bob§b: §7/MSG carol hi", "admin [ACTION_BAR]> §8[§7hub§8] §9bob§b: §7/MSG carol hi"),
				proxy.line("bob@hub /MSG carol hi"));
		assertEquals(List.of(), proxy.line("bob@hub /login secret"));
		assertEquals(List.of(), proxy.line("bob@hub /me waves"));
	}

	@Test
	public void aSpyWhoQuitsStopsSpying() throws Exception {
		StandInProxy proxy = start("admin");
		proxy.line("admin@survival /serverspy toggle");
		proxy.line("quit admin");
		// quit drops the player, so this line creates a new admin who has not toggled, and nothing
		// is received.
		proxy.line("admin@survival back");
		assertEquals(List.of(), proxy.line("bob@hub hi"));
	}
}

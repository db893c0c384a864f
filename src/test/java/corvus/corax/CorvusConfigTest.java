/*
 * Checks CorvusConfig reading properties from the test folder: typed lookups with defaults, an
 * extension that owns a key, runtime additions, subscribed fields and reloads, and injection of
 * @Config fields through ConfigAnnotations. The static getProperty and addProperty calls act on
 * the installed config, so install must come first.
 */
package corvus.corax;

import static org.junit.Assert.*;

import corvus.corax.CorvusConfig.CoraxConfigExtension;
import corvus.corax.processing.ConfigAnnotations;
import corvus.corax.processing.PrimeAnnotations;
import corvus.corax.processing.annotation.Config;

import java.io.File;

import org.junit.Test;

public class CorvusConfigTest {

	static final String FOLDER = "src/test/resources/config";

	public static class Formula implements CoraxConfigExtension {
		int reloads;

		@SuppressWarnings("unchecked")
		public <T> T evaluate(CorvusConfig config, String key, Object result, T defValue) {
			// The raw value is cast to String and multiplied by ten, so the expected 20 for the
			// Formula key corresponds to a stored value of 2; a non-numeric value would throw
			// NumberFormatException.
			return (T) Integer.valueOf(Integer.parseInt((String) result) * 10);
		}

		public void reload() {
			reloads++;
		}

		public String[] registerKeys() {
			return new String[] { "Formula" };
		}
	}

	public static class Settings {
		@Config(key = "Port", value = "1")
		private int port;
		@Config(key = "Rate", value = "0")
		private double rate;
		@Config(key = "Debug", value = "false")
		private boolean debug;
		@Config(key = "Name", value = "none")
		private String name;
		/**
		 * The padded default checks that whitespace around a value does not stop it becoming the
		 * int 64.
		 */
		@Config(key = "Players", value = " 64 ")
		private int players;
		@Config(key = "Motd", value = "Welcome")
		private String motd;
		/**
		 * With subscribe set, a later addProperty on Speed writes into this field, as the last
		 * assertion checks.
		 */
		@Config(key = "Speed", value = "2", subscribe = true)
		private int speed;
	}

	public static class Holder {
		int port;
	}

	@Test
	public void propertiesAreReadTypedAndReloaded() throws Exception {
		Formula formula = new Formula();
		CorvusConfig.WorkingDirectory = new File("").getAbsolutePath();
		CorvusConfig config = CorvusConfig.install(FOLDER, formula);

		assertEquals(Integer.valueOf(7777), CorvusConfig.getProperty("Port", 0));
		assertEquals(Double.valueOf(1.5), CorvusConfig.getProperty("Rate", 0.0));
		assertEquals(Boolean.TRUE, CorvusConfig.getProperty("Debug", false));
		assertEquals("Corax", CorvusConfig.getProperty("Name", ""));
		// Passing Integer.class converts the String default to 5, while the overload without a
		// type hands back the String as is.
		assertEquals(Integer.valueOf(5), CorvusConfig.getProperty("Absent", "5", Integer.class));
		assertEquals("5", CorvusConfig.getProperty("Absent", "5"));
		assertEquals(Integer.valueOf(20), CorvusConfig.getProperty("Formula", 0));

		CorvusConfig.addProperty("Added", 3L);
		assertEquals(Long.valueOf(3), CorvusConfig.getProperty("Added", 0L));

		Holder holder = new Holder();
		// The subscriber's field is written only when reload runs, and each reload also calls the
		// extension's reload, which the counter tracks.
		config.addSubscriber("Port", holder, Holder.class.getDeclaredField("port"));
		config.reload(false);
		assertEquals(7777, holder.port);
		assertEquals(1, formula.reloads);

		try {
			config.reload(true);
			// A full reload keeps the same config instance and still routes Formula through the
			// extension.
			assertSame(config, CorvusConfig.instance());
			assertEquals("Corax", CorvusConfig.getProperty("Name", ""));
			assertEquals(Integer.valueOf(20), CorvusConfig.getProperty("Formula", 0));
			assertEquals(2, formula.reloads);
		} finally {
			// Putting back "." keeps the changed working directory from reaching later tests.
			CorvusConfig.WorkingDirectory = ".";
		}
	}

	@Test
	public void configFieldsAreInjected() {
		Corax.create(new CoraxSetupTemplate() {
			@Override
			public void action() {
				installCorvusConfig(FOLDER);
				installProcessor(new ConfigAnnotations());
				installProcessor(new PrimeAnnotations());
				addSingleton(Settings.class);
			}
		});
		Settings settings = Corax.getInstance(Settings.class);

		assertEquals(7777, settings.port);
		assertEquals(1.5, settings.rate, 0);
		assertTrue(settings.debug);
		assertEquals("Corax", settings.name);
		assertEquals(64, settings.players);
		assertEquals("Welcome", settings.motd);
		assertEquals(2, settings.speed);

		CorvusConfig.addProperty("Speed", 9);
		assertEquals(9, settings.speed);
	}
}

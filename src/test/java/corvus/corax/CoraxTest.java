/*
 * Exercises the Corax engine through its annotation processor: each test builds a fresh engine
 * with create, registering a provider object and singleton classes, then fetches instances with
 * Corax.getInstance. The static calls list records lifecycle and unmarshal callbacks in the order
 * they fire and is cleared before every test, so assertions on its text check both which callbacks
 * ran and their order. Slow and the disposer thread stage a dispose call that lands while a
 * singleton is still being constructed.
 */
package corvus.corax;

import static org.junit.Assert.*;

import corvus.corax.interfaces.AfterUnmarshal;
import corvus.corax.processing.PrimeAnnotations;
import corvus.corax.processing.annotation.Clean;
import corvus.corax.processing.annotation.CoraxProcess;
import corvus.corax.processing.annotation.Finalize;
import corvus.corax.processing.annotation.Initiate;
import corvus.corax.processing.annotation.Inject;
import corvus.corax.processing.annotation.JAXBUnmarshal;
import corvus.corax.processing.annotation.Provide;

import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Before;
import org.junit.Test;

public class CoraxTest {

	static final ArrayList<String> calls = new ArrayList<String>();

	public static class Service {
	}

	public static class Provider {
		@Provide
		private Service service = new Service();

		@Provide
		private StringBuilder builder() {
			return new StringBuilder("built");
		}

		@Finalize
		private void end() {
			calls.add("finalize");
		}
	}

	public static class Part {
		@Inject
		private Service service;
	}

	public static class Consumer {
		@Inject
		private Service service;
		private StringBuilder builder;
		@CoraxProcess
		private Part part = new Part();

		@Inject
		private void setBuilder(StringBuilder builder) {
			this.builder = builder;
		}

		@Initiate
		private void init() {
			calls.add("initiate " + (service != null));
		}

		@Clean
		private void clean() {
			calls.add("clean");
		}
	}

	@XmlRootElement(name = "world")
	@JAXBUnmarshal("src/test/resources/world.xml")
	public static class World implements AfterUnmarshal {
		public String name;

		public void afterUnmarshal(Unmarshaller unm, Object o) {
			calls.add("unmarshalled " + name);
		}
	}

	@XmlRootElement
	@JAXBUnmarshal("src/test/resources/missing.xml")
	public static class Missing {
	}

	static Thread disposer;

	public static class Slow {
		public Slow() throws InterruptedException {
			if (disposer != null)
				return;
			// The disposer asks to dispose Slow while this very constructor is still running
			// inside getInstance.
			disposer = new Thread(() -> Corax.instance().disposeInstance(Slow.class));
			disposer.start();
			// Polling until the disposer is BLOCKED means it is waiting to enter a monitor, so the
			// probe below runs while the dispose call is stuck.
			while (disposer.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			// Creating goes on under the engine's lock, so a waiting disposer that holds it would
			// deadlock both threads.
			Thread probe = new Thread(() -> {
				synchronized (Corax.instance()) {
				}
			});
			probe.start();
			probe.join(1000);
			if (probe.isAlive())
				throw new IllegalStateException("The disposer holds the engine");
		}
	}

	@Before
	public void reset() {
		calls.clear();
	}

	/**
	 * A null provider skips addSingleton for it; the varargs classes are added as singletons after
	 * the processor is installed.
	 */
	private static Corax create(final Object provider, final Class<?>... singletons) {
		return Corax.create(new CoraxSetupTemplate() {
			@Override
			public void action() {
				installProcessor(new PrimeAnnotations());
				if (provider != null)
					addSingleton(provider);
				for (Class<?> type : singletons)
					addSingleton(type);
			}
		});
	}

	@Test
	public void providersReachInjectionsAndLifecycleRuns() {
		Provider provider = new Provider();
		create(provider, Consumer.class);
		Consumer consumer = Corax.getInstance(Consumer.class);

		assertSame(provider.service, consumer.service);
		assertEquals("built", consumer.builder.toString());
		assertSame(provider.service, consumer.part.service);
		// The text shows the @Initiate method ran after injection, hence true, and @Clean ran once
		// afterwards, while no finalize entry appears because nothing was disposed.
		assertEquals("[initiate true, clean]", calls.toString());
	}

	@Test
	public void singletonIsKeptUntilDisposed() throws Exception {
		Corax corax = create(null, Provider.class);
		Provider first = Corax.getInstance(Provider.class);
		assertSame(first, Corax.getInstance(Provider.class));
		assertSame(first.service, corax.getDependancy(Service.class));

		corax.disposeInstance(Provider.class);
		assertEquals("[finalize]", calls.toString());
		// Disposing the provider runs its @Finalize method and withdraws the Service it supplied,
		// so the lookup now gives null.
		assertNull(corax.getDependancy(Service.class));

		Provider second = Corax.getInstance(Provider.class);
		// A later request builds a new Provider, and its Service becomes the dependency again.
		assertNotSame(first, second);
		assertSame(second.service, corax.getDependancy(Service.class));
	}

	@Test
	public void disposingWhileAnotherThreadCreatesEndsBoth() throws Exception {
		create(null, Slow.class);
		// Clearing the static after setup makes the next Slow construction start the disposer; any
		// later construction sees it set and returns at once.
		disposer = null;
		assertNotNull(Corax.getInstance(Slow.class));
		// The disposer thread must end within five seconds, so the dispose call it makes cannot
		// stay blocked.
		disposer.join(5000);
		assertFalse(disposer.isAlive());
	}

	@Test
	public void xmlSingletonIsReadFromItsFile() {
		create(null, World.class, Missing.class);
		final ArrayList<Level> levels = new ArrayList<Level>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				levels.add(record.getLevel());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger(Corax.class.getName()).addHandler(handler);
		try {
			World world = Corax.getInstance(World.class);
			assertEquals("Midgard", world.name);
			assertEquals("[unmarshalled Midgard]", calls.toString());
			assertSame(world, Corax.getInstance(World.class));

			// For Missing the engine returns null instead of an instance and logs at WARNING,
			// which the handler attached to the Corax class logger collects.
			assertNull(Corax.getInstance(Missing.class));
			assertTrue(levels.contains(Level.WARNING));
		} finally {
			Logger.getLogger(Corax.class.getName()).removeHandler(handler);
		}
	}
}

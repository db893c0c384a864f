/*
 * Covers EventMonitor: starting and stopping a registered CoraxEvent and its named tasks, asking
 * listeners for answers through Corax.listen, listeners that register others mid-call, and which
 * executors are shut when replaced. Each test gets a new engine from Corax.create, and the Weather
 * latches let the test thread wait for work done on executor threads.
 */
package corvus.corax.event;

import static org.junit.Assert.*;

import corvus.corax.Corax;
import corvus.corax.event.listeners.CoraxAdvancedListener;
import corvus.corax.event.listeners.CoraxListener;
import corvus.corax.tools.MelloriObjectBuffer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class EventMonitorTest {

	public static class Weather extends CoraxEvent {
		/**
		 * now and later each open after one notify for their task name; ai needs three notifyAI
		 * calls, so the AI task has to run three times before the wait ends.
		 */
		final CountDownLatch now = new CountDownLatch(1), later = new CountDownLatch(1), ai = new CountDownLatch(3);
		final AtomicInteger notified = new AtomicInteger();
		boolean started, cleaned;

		public Weather(EventMonitor master) {
			super(master);
		}

		public void start() {
			started = true;
		}

		public void clean() {
			cleaned = true;
		}

		public void notifyAI(String name, Corax corax) {
			ai.countDown();
		}

		public void notify(String name, Corax corax) {
			notified.incrementAndGet();
			(name.equals("now") ? now : later).countDown();
		}
	}

	public static class Adder implements CoraxListener, CoraxAdvancedListener {
		boolean enabled, disabled;

		public void enabled() {
			enabled = true;
		}

		public void disabled() {
			disabled = true;
		}

		public Object onEvent(int id, MelloriObjectBuffer buff) {
			// Id 1 adds the next two buffered values, so arguments 2 and 3 give 5; id 2 answers a
			// String and any other id answers Nothing.
			if (id == 1)
				return buff.<Integer> get() + buff.<Integer> get();
			if (id == 2)
				return "text";
			return EventMonitor.Nothing;
		}

		public Object onEvent(CoraxEventUser<?> user, int id, MelloriObjectBuffer buff) {
			return user.pipeline(id, buff.<Object> get());
		}
	}

	public static class Joiner implements CoraxListener {
		public void enabled() {
		}

		public void disabled() {
		}

		public Object onEvent(int id, MelloriObjectBuffer buff) {
			Corax.monitor().registerListener(new Adder());
			return EventMonitor.Nothing;
		}
	}

	public static class OtherJoiner extends Joiner {
	}

	public static class Player extends CoraxEventUser<String> {
		public Player(String name) {
			super(name);
		}

		public void startSession() {
		}

		public void endSession() {
		}

		protected Object AdvPipeline(int id, MelloriObjectBuffer buff) {
			return getUser() + id + buff.get();
		}
	}

	@Before
	public void engine() {
		Corax.create();
	}

	@Test
	public void eventRunsItsTasks() throws Exception {
		EventMonitor monitor = Corax.monitor();
		// An event class that was never registered cannot be started, so null comes back.
		assertNull(monitor.start(Weather.class));

		monitor.registerEvent(Weather.class);
		Weather weather = (Weather) monitor.start(Weather.class);
		assertTrue(weather.started);

		weather.executeTask("now");
		assertTrue(weather.now.await(5, TimeUnit.SECONDS));

		weather.createTask("later", 100, TimeUnit.MILLISECONDS);
		assertNotNull(weather.getTask("later"));
		assertTrue(weather.later.await(5, TimeUnit.SECONDS));
		// Holding the Weather lock makes this lookup wait for any code synchronized on the same
		// event.
		synchronized (weather) {
			assertNull(weather.getTask("later"));
		}
		// Two notify calls, one per named task; the check after stopping shows the AI task's runs
		// added none.
		assertEquals(2, weather.notified.get());

		weather.createAITask("ai", 10, TimeUnit.MILLISECONDS);
		assertTrue(weather.ai.await(5, TimeUnit.SECONDS));
		// Stopping with true leaves the returned task's future cancelled and removes the name.
		EventTask task = weather.stopTask("ai", true);
		assertTrue(task.getFuture().isCancelled());
		assertNull(weather.getTask("ai"));

		monitor.stop(Weather.class);
		assertTrue(weather.cleaned);
		// Stopping the event calls clean and brings no further notify calls.
		assertEquals(2, weather.notified.get());
	}

	@Test
	public void listenersAnswerWithTheirArguments() {
		Adder adder = new Adder();
		Corax.monitor().registerListener(adder);
		assertTrue(adder.enabled);

		assertEquals(Integer.valueOf(5), Corax.listen(1, 0, 2, 3));
		// Id 2's String answer and id 3's Nothing both leave the Integer default 7 as the result.
		assertEquals(Integer.valueOf(7), Corax.listen(2, 7));
		assertEquals(Integer.valueOf(7), Corax.listen(3, 7));
		// The expected text joins the user name, the id 4 and the argument "x", as
		// Player.AdvPipeline builds it.
		assertEquals("Odin4x", Corax.monitor().listen(new Player("Odin"), 4, "", "x"));

		Corax.monitor().unRegisterListener(adder);
		assertTrue(adder.disabled);
		assertEquals(Integer.valueOf(0), Corax.listen(1, 0, 2, 3));
	}

	@Test
	public void listenerMayRegisterAnotherWhileAsked() {
		Corax.monitor().registerListener(new Joiner());
		Corax.monitor().registerListener(new OtherJoiner());
		// Each Joiner adds an Adder while id 9 is being answered; the call still gives the default
		// 0, and the added Adders then answer id 1.
		assertEquals(Integer.valueOf(0), Corax.listen(9, 0));
		assertEquals(Integer.valueOf(5), Corax.listen(1, 0, 2, 3));
	}

	@Test
	public void onlyOwnExecutorsAreShutWhenReplaced() {
		EventMonitor own = new EventMonitor();
		ExecutorService replaced = own.getImidieteExecutor();
		ScheduledExecutorService replacedSchedule = own.getScheduleExecutor();
		ExecutorService exec = Executors.newSingleThreadExecutor();
		ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
		own.setImidieteExecutor(exec);
		own.setScheduleExecutor(schedule);
		// Executors the monitor made itself are shut down when replaced; those passed to the
		// constructor stay running, as checked below.
		assertTrue(replaced.isShutdown());
		assertTrue(replacedSchedule.isShutdown());

		EventMonitor given = new EventMonitor(exec, schedule);
		given.setImidieteExecutor(Executors.newSingleThreadExecutor());
		given.setScheduleExecutor(Executors.newSingleThreadScheduledExecutor());
		assertFalse(exec.isShutdown());
		assertFalse(schedule.isShutdown());
		given.shutDown();
		exec.shutdown();
		schedule.shutdown();
	}
}

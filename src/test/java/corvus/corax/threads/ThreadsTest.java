/*
 * Checks that ExecutionWrapper catches a RuntimeException from its task and logs it, and that
 * PurgeTask clears cancelled tasks from a scheduled pool's queue.
 */
package corvus.corax.threads;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ThreadsTest {

	@Test
	public void wrapperLogsRuntimeException() {
		final ArrayList<Throwable> logged = new ArrayList<Throwable>();
		// A handler on the wrapper's logger captures the thrown exception from each record.
		Logger log = Logger.getLogger(ExecutionWrapper.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getThrown());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.addHandler(handler);
		final IllegalStateException error = new IllegalStateException("broken");
		try {
			new ExecutionWrapper(new Runnable() {
				public void run() {
					throw error;
				}
			}).run();
		} finally {
			log.removeHandler(handler);
		}
		// Exactly one record, carrying the same exception object, and run returned without
		// throwing.
		assertEquals(1, logged.size());
		assertSame(error, logged.get(0));
	}

	@Test
	public void purgeRemovesCancelledTasks() {
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
		try {
			ScheduledFuture<?> cancelled = pool.schedule(new PurgeTask(), 1, TimeUnit.HOURS);
			pool.schedule(new PurgeTask(), 1, TimeUnit.HOURS);
			cancelled.cancel(false);
			// By default a cancelled task stays queued until purged, so both are still counted
			// here.
			assertEquals(2, pool.getQueue().size());

			new PurgeTask(pool).run();
			assertEquals(1, pool.getQueue().size());
		} finally {
			pool.shutdownNow();
		}
	}
}

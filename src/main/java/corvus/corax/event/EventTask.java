/*
 * Runs callbacks of a CoraxEvent on the monitor's executors, in one of three ways: once right
 * away, once after a delay, or at a fixed rate for AI tasks. Each run holds the event's monitor,
 * then calls notifyAI for AI tasks or notify otherwise.
 */
package corvus.corax.event;

import corvus.corax.Corax;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EventTask
	{
		private final CoraxEvent				coraxEvent;
		private final String					eventName;
		private final boolean					isAI;
		
		private ScheduledFuture<?>				task;
		
		public EventTask(CoraxEvent coraxEvent, String name)
			{
				this.coraxEvent = coraxEvent;
				this.eventName = name;
				this.isAI = false;
				coraxEvent.getMaster().getImidieteExecutor().execute(new Task());
			}
		
		public EventTask(CoraxEvent coraxEvent, String name, long delay, boolean ai, TimeUnit unit)
			{
				this.coraxEvent = coraxEvent;
				this.eventName = name;
				this.isAI = ai;
				
				if (ai)
					{
						// The delay is both the first delay and the period. A value of 5 with
						// SECONDS fires at 5, 10 and 15 seconds, and so on until cancelled.
						task = coraxEvent.getMaster().getScheduleExecutor()
								.scheduleAtFixedRate(new Task(), delay, delay, unit);
					}
				else
					{
						task = coraxEvent.getMaster().getScheduleExecutor()
								.schedule(new Task(), delay, unit);
					}
			}
		
		public void cancelTask(boolean forceInterupt)
			{
				if (task != null)
					{
						// Cancellation passes true for interruption. An immediate task has a null
						// future, so nothing happens for it.
						task.cancel(true);
					}
			}
		
		public ScheduledFuture<?> getFuture()
			{
				return task;
			}
		
		public class Task implements Runnable
			{
					@Override
					public void run()
						{
							synchronized (coraxEvent)
								{
									if (isAI)
										{
											coraxEvent.notifyAI(eventName, Corax.instance());
										}
									else
										{
											coraxEvent.notify(eventName, Corax.instance());
											// After running, a one-shot task clears its future and
											// removes the entry under its name from the event's
											// map, so stopTask no longer finds it.
											task = null;
											coraxEvent.removeTask(eventName);
										}
								}
						}
			}
		
	}

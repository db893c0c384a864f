/*
 * Central registry that starts and stops CoraxEvent subclasses and passes numbered events to
 * listeners, which are keyed by class name. A listener answers by returning something other than
 * Nothing, and listen returns the first such answer that matches the default's class. An event is
 * first registered as a class with a null instance. start then builds the instance through a
 * public constructor taking an EventMonitor, and stop sets it back to null so it can be started
 * again. The monitor also supplies the executors EventTask uses, and it shuts down only the ones
 * it created itself.
 */
package corvus.corax.event;

import corvus.corax.Corax;
import corvus.corax.event.listeners.CoraxAbstractListener;
import corvus.corax.event.listeners.CoraxAdvancedListener;
import corvus.corax.event.listeners.CoraxListener;
import corvus.corax.tools.MelloriObjectBuffer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class EventMonitor
	{
		private static final Logger						_log		= Logger
																	.getLogger(EventMonitor.class.getName());

		/**
		 * A key with a null value means registered but not running; start fills the value and stop
		 * resets it to null.
		 */
		private final HashMap<Class<? extends CoraxEvent>, CoraxEvent> events	= new HashMap<Class<? extends CoraxEvent>, CoraxEvent>();
		private final ConcurrentHashMap<String, CoraxAbstractListener> _listeners = new ConcurrentHashMap<String, CoraxAbstractListener>();
		
		private ExecutorService							imidieteExecutor;
		private ScheduledExecutorService				scheduleExecutor;
		
		public static final Object						Nothing	= new Object();
		
		/**
		 * True only when the monitor created the executor, so only then do the setters and
		 * shutDown shut it down.
		 */
		private boolean									ourExec;
		private boolean									ourSche;
		
		/** Creates an instance of monitor with default Executor services */
		public EventMonitor()
			{
				this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(14));
				ourExec = true;
				ourSche = true;
			}
		
		/** Creates an instance of monitor with provided Executor services */
		public EventMonitor(ExecutorService exec, ScheduledExecutorService schedule)
			{
				imidieteExecutor = exec;
				scheduleExecutor = schedule;
			}
		
		@SuppressWarnings("unchecked")
		public synchronized <T> T listen(CoraxEventUser<?> user, int id, T defValue, Object... arguments)
			{
				// Listeners are visited in ConcurrentHashMap iteration order, which is not
				// registration order. Every listener is cast to CoraxAdvancedListener here.
				for (CoraxAbstractListener l : _listeners.values())
					{
						// A new buffer for each listener, so each one reads the arguments from the
						// start.
						MelloriObjectBuffer buff = new MelloriObjectBuffer(arguments);
						Object result = ((CoraxAdvancedListener) l).onEvent(user, id, buff);
						buff.clear();
						
						if (result != Nothing)
							{
								// defValue must be non-null, because its runtime class filters the
								// results. With a Boolean default, a listener returning an Integer
								// is skipped and the next listener is asked.
								if (defValue.getClass().isInstance(result))
									{
										return (T) result;
									}
							}
					}
				return defValue;
			}
		
		@SuppressWarnings("unchecked")
		public synchronized <T> T listen(int id, T defValue, Object... arguments)
			{
				for (CoraxAbstractListener l : _listeners.values())
					{
						MelloriObjectBuffer buff = new MelloriObjectBuffer(arguments);
						Object result = ((CoraxListener) l).onEvent(id, buff);
						buff.clear();
					
						if (result != Nothing)
							{
								if (defValue.getClass().isInstance(result))
									{
										return (T) result;
									}
							}
					}
				return defValue;
			}
		
		public void unRegisterListener(Class<? extends CoraxAbstractListener> listener)
			{
				CoraxAbstractListener removed = _listeners.remove(listener.getName());
				if (removed != null)
					{
						removed.disabled();
					}
			}
		
		public void registerListener(CoraxAbstractListener listener)
			{
				// A second listener of the same class replaces the first in the map, and the
				// replaced one does not get disabled().
				_listeners.put(listener.getClass().getName(), listener);
				Corax.pDep(listener);
				listener.enabled();
			}
		
		public void unRegisterListener(CoraxAbstractListener listener)
			{
				// Removal is by class name, so this removes whichever instance of that class is
				// registered, even if it is not the one passed in.
				unRegisterListener(listener.getClass());
			}
		
		public CoraxAbstractListener getListener(Class<?> type)
			{
				return _listeners.get(type.getName());
			}
		
		public void registerEvent(Class<? extends CoraxEvent> type)
			{
				registerEvent(type, null);
			}
		
		public void registerEvent(Class<? extends CoraxEvent> type, CoraxEvent evt)
			{
				events.put(type, evt);
			}
		
		public synchronized CoraxEvent start(Class<? extends CoraxEvent> type)
			{
				if (!events.containsKey(type))
					{
						_log.warning("No such event: " + type.getSimpleName() + " registered.");
						return null;
					}
				CoraxEvent evt = events.get(type);
				
				// A non-null value means the event is already running; the existing instance is
				// returned and no second one is built.
				if (evt != null)
					{
						_log.warning("Event[" + type.getSimpleName() + "] already started.");
						return evt;
					}
				
				try
					{
						Constructor<? extends CoraxEvent> cons = type
								.getConstructor(EventMonitor.class);
						// The instance is stored only after start() returns. If construction or
						// start() throws, the error is logged and the map keeps its null.
						evt = cons.newInstance(this);
						evt.start();
						events.put(type, evt);
					}
				catch (Exception e)
					{
						_log.log(Level.SEVERE, "Faild starting event!", e);
					}
				return evt;
			}
		
		public synchronized void stop(Class<? extends CoraxEvent> type)
			{
				if (!events.containsKey(type))
					{
						_log.info("No such event: " + type.getSimpleName() + " registered.");
						return;
					}
				CoraxEvent evt = events.remove(type);
				// Putting null back keeps the type registered, so a later start can build it
				// again.
				events.put(type, null);
				if (evt == null)
					{
						_log.warning("Event[" + type.getSimpleName() + "] not active.");
						return;
					}
				// This is the same monitor that EventTask.Task holds while notifying, so cleanup
				// does not overlap a running callback.
				synchronized (evt)
					{
						evt.clean();
						evt.stopAllTasks();
						_log.info("Event[" + type.getSimpleName() + "] Nullified.");
					}
			}
		
		public EventMonitor(ScheduledExecutorService schedule, ExecutorService exec)
			{
				scheduleExecutor = schedule;
				imidieteExecutor = exec;
			}
		
		/** Sets a new ExecutorService to be used by EventMonitor */
		public void setImidieteExecutor(ExecutorService imidieteExecutor)
			{
				if (ourExec && this.imidieteExecutor != null)
					{
						this.imidieteExecutor.shutdown();
					}
				// After the swap the monitor no longer owns this executor, so shutDown leaves the
				// caller's executor running.
				ourExec = false;
				this.imidieteExecutor = imidieteExecutor;
			}
		
		/** Sets a new ScheduledExecutorService to be used by EventMonitor */
		public void setScheduleExecutor(ScheduledExecutorService scheduleExecutor)
			{
				if (ourSche && this.scheduleExecutor != null)
					{
						this.scheduleExecutor.shutdown();
					}
				this.scheduleExecutor = scheduleExecutor;
				ourSche = false;
			}
		
		public ExecutorService getImidieteExecutor()
			{
				return imidieteExecutor;
			}
		
		public ScheduledExecutorService getScheduleExecutor()
			{
				return scheduleExecutor;
			}
		
		public synchronized void shutDown()
			{
				_log.info("Shutting down.");
				// Listeners are dropped without their disabled() being called.
				_listeners.clear();
				// stop() modifies the map, so iterate over a copy of the keys
				for (Class<? extends CoraxEvent> evt : new ArrayList<Class<? extends CoraxEvent>>(events.keySet()))
					{
						stop(evt);
					}
				events.clear();
				// Only executors created by the no-argument constructor are shut down here; both
				// fields are set to null either way.
				if (ourExec)
					{
						imidieteExecutor.shutdown();
					}
				if (ourSche)
					{
						scheduleExecutor.shutdown();
					}
				imidieteExecutor = null;
				scheduleExecutor = null;
			}
	}

/*
 * Base for a named, startable event that EventMonitor builds through reflection and that can also
 * act as a CoraxListener. Subclasses implement start and clean, and they receive callbacks from
 * EventTask: notify for one-shot tasks and notifyAI for repeating ones. Tasks made by createTask
 * or createAITask are kept by name in _tasks until they finish, are stopped, or stopAllTasks
 * clears them. executeTask runs once and is never stored.
 */
package corvus.corax.event;

import corvus.corax.Corax;
import corvus.corax.event.listeners.CoraxListener;
import corvus.corax.tools.MelloriObjectBuffer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public abstract class CoraxEvent implements CoraxListener
	{
		protected static final Logger					_log	= Logger.getLogger(CoraxEvent.class.getName());
		
		/**
		 * Keyed by task name. createTask and createAITask replace an entry with the same name
		 * without cancelling the task it held.
		 */
		protected final HashMap<String, EventTask>		_tasks	= new HashMap<String, EventTask>();
		protected final EventMonitor					_master;
		private boolean									_isListening;
		
		public CoraxEvent(EventMonitor master)
			{
				_master = master;
			}
		
		public final void executeTask(String name)
			{
				// The task schedules itself on the monitor's immediate executor from its
				// constructor, so the instance need not be kept.
				new EventTask(this, name);
			}
		
		public final void createTask(String name, long value, TimeUnit unit)
			{
				_tasks.put(name, new EventTask(this, name, value, false, unit));
			}
		
		public final void createAITask(String name, long value, TimeUnit unit)
			{
				_tasks.put(name, new EventTask(this, name, value, true, unit));
			}
		
		public final void listening(boolean isListening)
			{
				// Registration is keyed by this event's class name, so at most one instance of a
				// given subclass listens at a time.
				if (isListening)
					{
						_master.registerListener(this);
					}
				else
					{
						_master.unRegisterListener(this);
					}
				_isListening = isListening;
			}
		
		public final boolean isListening()
			{
				return _isListening;
			}
		
		@Override
		public Object onEvent(int key, MelloriObjectBuffer buff)
			{
				return EventMonitor.Nothing;
			}
		
		@Override
		public void enabled()
			{
				
			}
		
		@Override
		public void disabled()
			{
				
			}
		
		public abstract void start();
		
		public abstract void clean();
		
		public abstract void notifyAI(String name, Corax corax);
		
		public abstract void notify(String name, Corax corax);
		
		public final EventMonitor getMaster()
			{
				return _master;
			}
		
		public final EventTask getTask(String name)
			{
				return _tasks.get(name);
			}
		
		public final EventTask removeTask(String name)
			{
				return _tasks.remove(name);
			}
		
		public final EventTask stopTask(String name, boolean force)
			{
				EventTask tsk = _tasks.get(name);
				if (tsk == null)
					{
						_log.warning("Task[" + name + "] dose nto exist.");
						return null;
					}
				// Cancels the future before the entry is removed. A one-shot task that already ran
				// has removed itself, so the lookup above finds nothing and only the warning is
				// logged.
				tsk.cancelTask(force);
				return _tasks.remove(name);
			}
		
		public final void stopAllTasks()
			{
				for (EventTask task : _tasks.values())
					{
						task.cancelTask(true);
					}
				_tasks.clear();
			}
	}

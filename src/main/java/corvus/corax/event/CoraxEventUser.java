/*
 * Wraps a user object of type T and routes numbered requests through the subclass's AdvPipeline;
 * starting and ending a session are left to subclasses.
 */
package corvus.corax.event;

import corvus.corax.tools.MelloriObjectBuffer;

import java.util.HashMap;
import java.util.logging.Logger;

public abstract class CoraxEventUser<T>
	{
		
		protected static final Logger					_log	= Logger.getLogger(CoraxEventUser.class.getName());
		
		private final T									_user;
		private final HashMap<Class<? extends CoraxEvent>, CoraxEvent> events = new HashMap<Class<? extends CoraxEvent>, CoraxEvent>();
		
		public CoraxEventUser(T user)
			{
				_user = user;
			}
		
		public boolean hasEvent(Class<? extends CoraxEvent> evt)
			{
				return events.containsKey(evt);
			}
		
		public abstract void startSession();
		
		public abstract void endSession();
		
		protected abstract Object AdvPipeline(int id, MelloriObjectBuffer buff);
		
		@SuppressWarnings("unchecked")
		public <A> A pipeline(int id, Object... buff)
			{
				// The cast to A is unchecked, so a result of the wrong type fails with
				// ClassCastException where the caller uses it, not here.
				return (A) AdvPipeline(id, MelloriObjectBuffer.allocate(buff));
			}
		
		public T getUser()
			{
				return _user;
			}
		
	}

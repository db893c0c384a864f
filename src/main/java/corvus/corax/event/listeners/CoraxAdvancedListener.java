/*
 * Listener variant that EventMonitor.listen(user, id, defValue, ...) calls with the requesting
 * CoraxEventUser; returning EventMonitor.Nothing passes the request on.
 */
package corvus.corax.event.listeners;

import corvus.corax.event.CoraxEventUser;
import corvus.corax.tools.MelloriObjectBuffer;

import java.util.logging.Logger;

/**
 * Listener whose events also carry the event user. */
public interface CoraxAdvancedListener extends CoraxAbstractListener
	{
		Logger											_log	= Logger.getLogger(CoraxListener.class
				.getName());
		
		public Object onEvent(CoraxEventUser<?> user, int id, MelloriObjectBuffer buff);
	}

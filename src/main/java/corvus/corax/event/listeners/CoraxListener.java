/*
 * Listener that EventMonitor.listen(id, defValue, ...) calls with an event id and its arguments;
 * returning EventMonitor.Nothing means no answer.
 */
package corvus.corax.event.listeners;

import corvus.corax.tools.MelloriObjectBuffer;

import java.util.logging.Logger;

public interface CoraxListener extends CoraxAbstractListener
	{
		Logger											_log	= Logger.getLogger(CoraxListener.class.getName());
		
		public Object onEvent(int id, MelloriObjectBuffer object);
		
	}

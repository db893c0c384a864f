package corvus.corax.event.listeners;

/**
 * Lifecycle hooks the EventMonitor calls on register and unregister.
 */
public interface CoraxAbstractListener
	{
		
		/** Called when the listener is registered.
		 * <p> <i>Any hook added here should be removed when disabled</i> */
		public void enabled();
		
		/** Called when the listener is unregistered.
		 * <p> <i>Any hook added at this level or elsewhere should be cleared at this stage</i> */
		public void disabled();
		
	}

package corvus.corax.threads;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class allows to execute some runnables
 * without having to care about the exceptions 
 * occured.<br><br>
 * 
 * An exception log and nothing more!
 * 
 */
public final class ExecutionWrapper implements Runnable {
	
	private final static Logger _log = Logger.getLogger(ExecutionWrapper.class.getName());

	private final Runnable _task;

	public ExecutionWrapper(final Runnable r) {
		_task = r;
	}

	/**
	 * Only RuntimeException is caught and logged; Errors still reach the caller.
	 */
	public void run() {
		try {
			_task.run();
		} catch (RuntimeException e) {
			_log.log(Level.SEVERE, "Exception in a Runnable execution!", e);
		}
	}
}

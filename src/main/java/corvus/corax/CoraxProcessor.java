package corvus.corax;

import java.util.logging.Logger;

/**
 * CoraxProcessor is a general interface that processes objects binding them to all missing bindings.
 */
public interface CoraxProcessor
{
	/**
	 * Interface fields are implicitly public static final, so this one logger is shared by every
	 * implementation.
	 */
	static final Logger _log = Logger.getLogger(CoraxProcessor.class.getName());
	/**
	 * To ensure, that multiple instances will use a same instance, please use
	 * the Object given here and cast it as needed.<br>
	 * Obj should be any corax instances, if you create any instances, make sure
	 * you can create singleton instances.
	 * 
	 * @param obj  = object instance to process
	 * @param corax = the engine that needs to perform the process
	 */
	void process(Object obj, Corax corax);
}

package corvus.corax.interfaces;

import javax.xml.bind.Unmarshaller;

/**
 * 
 * An interface for objects that need a callback after being unmarshalled.
 * 
 */
public interface AfterUnmarshal
	{
		/**
		 * Callback after unmarshalling; o is the parent object passed in.
		 */
		void afterUnmarshal(Unmarshaller unm, Object o);
	}

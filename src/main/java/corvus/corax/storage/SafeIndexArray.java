/*
 * An IndexArray that also keeps a given Class object.
 */
package corvus.corax.storage;

public class SafeIndexArray<E> extends IndexArray<E> {

	private final Class<?> type;
	
	public SafeIndexArray(Class<?> type) {
		this.type = type;
	}
}

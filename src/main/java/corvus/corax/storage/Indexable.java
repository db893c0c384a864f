/*
 * Lets an element store and report its own slot index.
 */
package corvus.corax.storage;

public interface Indexable {

	public void setIndex(int index);
	
	public int getIndex();
	
}

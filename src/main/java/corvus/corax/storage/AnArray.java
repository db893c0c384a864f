/*
 * Contract for a slot-addressed container: add, replace, look up and remove elements by index or
 * by object, and report size and capacity.
 */
package corvus.corax.storage;

public interface AnArray<T> {

	public void set(T e);
	
	public T set(T e, int atIndex);
	
	public T get(int index);
	
	public T remove(int index);

	public T get(Object o);
	
	public T remove(Object o);
	
	public int size();
	
	public int capacity();
	
	public boolean contains(T o);

	public boolean isEmpty();
	
}

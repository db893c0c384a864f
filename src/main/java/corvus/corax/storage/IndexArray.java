/*
 * Stores elements in a growable array where each element keeps its slot until removed, so removals
 * leave holes instead of shifting others. set(E) grows the array when full and lets findIndex pick
 * a slot, and setting writes the element, tells an Indexable its slot and raises size. Indexable
 * elements are then looked up, tested and removed through their stored index, while other elements
 * are found by an equals scan over every slot.
 */
package corvus.corax.storage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexArray<E> implements AnArray<E> {
	
	protected E[] data;	
	/**
	 * Slot emptied by the latest remove(int), or -1 when no slot is waiting for reuse.
	 */
	protected int lastRemovedIndex = -1;	
	protected AtomicInteger position = new AtomicInteger(), size = new AtomicInteger();	
	protected AtomicBoolean isBusy = new AtomicBoolean();
	
	@SuppressWarnings("unchecked")
	public IndexArray() {
		data = (E[]) new Object[4];
	}
	
	@SuppressWarnings("unchecked")
	public IndexArray(int initialSize) {
		data = (E[]) new Object[initialSize];
	}

	public void set(E obj) {

		if (obj == null)
			throw new RuntimeException("Trying to set an null object");

		// Growing first keeps findIndex's first probe, data[size], inside the array.
		if (size.get() == data.length)
			grow();

		int i = 3, idx;

		while ((idx = findIndex(obj)) < 0 && --i > 0) {
		}
		
		if (idx < 0) {
			throw new OutOfMemoryError("Cannot add element[" + obj + "]!");
		}
	}
	
	protected int findIndex(E obj) {
	
		int idx = size.get();
		// A slot freed by remove is reused once, if still empty, and then forgotten; only the most
		// recent removal is remembered.
		if (lastRemovedIndex > -1 && data[lastRemovedIndex] == null) {
			idx = lastRemovedIndex;
			lastRemovedIndex = -1;
			idx = setting(obj, idx);
		} else {
			// With no freed slot remembered, the slot at index size is tried first; if it is
			// taken, the loop takes the lowest empty slot counting from 0.
			if (data[idx] == null || data[idx++] == null) {
				idx = setting(obj, idx);
			} else {
				for (int j = 0; j < data.length; j++) {
					final E o = data[j];

					if (o == null) {
						idx = setting(obj, j);
						break;
					}
				}
			}
		}

		return idx;
	}

	protected int setting(E obj, int idx) {

		data[idx] = obj;

		if (obj instanceof Indexable)
			((Indexable) obj).setIndex(idx);

		size.incrementAndGet();
		
		return idx;
	}

	protected void grow() {
		// Capacity grows by about half: 4 becomes 4*3/2+1 = 7, and 16 becomes (16-1)/2*3 = 21.
		final int newCapacity = data.length > 15 ? (data.length - 1) / 2 * 3 : (data.length * 3 / 2) + 1;
		grow(newCapacity);
	}

	@SuppressWarnings("unchecked")
	protected void grow(int newCapacity) {
		E[] old = data;
		data = (E[]) new Object[newCapacity];
		System.arraycopy(old, 0, data, 0, old.length);
	}

	/**
	 * Writes straight into slot i and returns its old content; size rises only if that slot was
	 * empty, an out-of-range index stores nothing and returns null, and an Indexable is not told
	 * its slot here.
	 */
	public E set(E obj, int i) {

		if (i < 0 || i >= data.length)
			return null;

		if (obj == null)
			throw new RuntimeException("Trying to set an null object");

		E o = data[i];

		if (o == null)
			size.incrementAndGet();

		data[i] = obj;

		return o;
	}

	public E get(int i) {
		if (i < 0 || i >= data.length)
			return null;
		return data[i];
	}

	public E get(Object o) {
		if (o == null)
			throw new RuntimeException("Trying to set an null object");

		if (o instanceof Indexable)
			return get(((Indexable) o).getIndex());
		else {
			for (int i = 0; i < data.length; i++) {
				final E e = data[i];

				if (o.equals(e))
					return e;
			}
		}

		return null;
	}
	
	public E remove(Object o) {
		if (o == null)
			throw new RuntimeException("Trying to set an null object");

		if (o instanceof Indexable)
			return ((Indexable) o).getIndex() < 0 ? null : remove(((Indexable) o).getIndex());
		else {
			for (int i = 0; i < data.length; i++) {
				if (o.equals(data[i]))
					return remove(i);
			}
		}

		return null;
	}
	
	public E remove(int i) {
		final E e = data[i];
		// Setting -1 makes later get, contains and remove on this element report it absent.
		if (e instanceof Indexable) ((Indexable) e).setIndex(-1);
		lastRemovedIndex = i;		
		data[i] = null;			
		size.decrementAndGet();
		return e;
	}
	
	public int size() {
		return size.get();
	}
	
	public int capacity() {
		return data.length;
	}
	
	public boolean contains(E e) {
		
		if (e == null)
			return false;
		
		// An Indexable is checked only at its own stored slot, with no scan.
		if (e instanceof Indexable) {
			final Indexable indx = (Indexable) e;
			
			if (indx.getIndex() < 0)
				return false;
			
			if (e.equals(data[indx.getIndex()]))
				return true;
		} else
			for (int i = 0; i < data.length; i++) {
				Object o = data[i];
				if (e.equals(o))
					return true;
			}
		
		return false;
	}
	
	public boolean isEmpty() {
		return size() <= 0;
	}
	
	/**
	 * Returns the live backing array, holes included, not a copy.
	 */
	public E[] array() {
		return data;
	}
	
	public static <E> SafeIndexArray<E> safe(Class<?> type) {
		return new SafeIndexArray<E>(type);
	}
	
}

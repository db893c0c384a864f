/*
 * Holds objects in a fixed array read and written through a cursor and a limit. put and get() act
 * at the cursor and advance it, the indexed forms touch any slot without moving it, and all of
 * them only log a warning when past the limit. flip rewinds the cursor and resets the limit; clear
 * also nulls every slot, and destroy drops the array, after which the checked methods throw.
 */
package corvus.corax.tools;

import java.util.logging.Logger;

public final class MelloriObjectBuffer implements Cloneable {

	private final static Logger _log = Logger.getLogger(MelloriObjectBuffer.class.getName());

	private Object[] _data;

	private int _positionPointer, _limit;
	
	private boolean passed;

	public MelloriObjectBuffer() {
		// The default buffer has 60 empty slots with the limit at 60.
		this(new Object[60]);
	}

	/**
	 * The given objects are copied, so later changes to the caller's array do not reach the
	 * buffer.
	 */
	public MelloriObjectBuffer(Object... data) {
		_positionPointer = 0;
		_limit = data.length;
		_data = new Object[_limit];
		System.arraycopy(data, 0, _data, 0, _limit);
	}

	/**
	 * Unlike the varargs form, this shares the given array rather than copying it.
	 */
	public MelloriObjectBuffer(Object[] data, int position, int limit) {
		_data = data;
		_positionPointer = position;
		_limit = limit;
	}

	public MelloriObjectBuffer(int size, int position, int limit) {
		_data = new Object[size];

		_positionPointer = position;
		_limit = limit;
	}

	/**
	 * The class argument is unused; it only fixes T for the caller.
	 */
	public <T> T get(@SuppressWarnings("unused") Class<T> cls) {
		return get();
	}

	public <T> T get(@SuppressWarnings("unused") Class<T> cls, int i) {
		return get(i);
	}
	
	public boolean next() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		// The first call at position 0 returns true without moving, so with limit 3 calls return
		// true at 0, 1 and 2, and false once the cursor reaches 3.
		if (_positionPointer == 0 && !passed) {
			passed = true;
			return true;
		}
		
		_positionPointer++;
		
		return _positionPointer < _limit;
	}

	@SuppressWarnings("unchecked")
	public <T> T get() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		if (_positionPointer >= _limit) {
			_log.warning(getClass().getSimpleName() + ": Error can't get, limit reached!");
		}

		T obj = (T) _data[_positionPointer];

		_positionPointer++;

		return obj;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(int index) {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		if (_positionPointer > index) {
			_log.warning(getClass().getSimpleName() + ": Error can't get, limit reached!");
		}

		return (T) _data[index];
	}

	public <T> boolean isNextInstance(Class<T> type) {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		// Checks the slot at the cursor without advancing it.
		return type.isInstance(_data[_positionPointer]);
	}

	public void put(Object obj) {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		if (_positionPointer > _limit) {
			_log.warning(getClass().getSimpleName() + ": Error can't put, limit reached!");
		}

		_data[_positionPointer] = obj;

		_positionPointer++;
	}

	public void put(Object obj, int index) {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		if (_positionPointer > index) {
			_log.warning(getClass().getSimpleName() + ": Error can't put, limit reached!");
		}

		_data[index] = obj;
	}

	public void flip() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		_positionPointer = 0;

		// The limit goes back to full capacity, not to the previous cursor position.
		_limit = _data.length;
		
		passed = false;
	}

	public void clear() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		for (int i = 0; i < _data.length; i++)
			_data[i] = null;

		flip();
	}

	public int limit() {
		return _limit;
	}

	public int position() {
		return _positionPointer;
	}

	public MelloriObjectBuffer cloneMe() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		try {
			
			// Object.clone is shallow, so the copy shares this buffer's array while keeping its
			// own cursor and limit.
			return (MelloriObjectBuffer) super.clone();
			
		} catch (CloneNotSupportedException e) {
			
			e.printStackTrace();
			
			return null;
		}
	}
	
	public Object[] array() {
		
		if (_data == null)
			throw new RuntimeException("Buffer Destroyed!");
		
		return _data;
	}
	
	public static MelloriObjectBuffer allocate(Object... objects) {
		return new MelloriObjectBuffer(objects);
	}
	
	public void destroy() {
		clear();
		_data = null;
	}
}

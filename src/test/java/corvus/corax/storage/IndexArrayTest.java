/*
 * Tests IndexArray slot handling for plain and Indexable elements, and that IndexArray.safe yields
 * a usable SafeIndexArray.
 */
package corvus.corax.storage;

import static org.junit.Assert.*;

import org.junit.Test;

public class IndexArrayTest {

	static class Item implements Indexable {
		int index = -1;

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	@Test
	public void plainElementsGrowAndSlotsAreReused() {
		IndexArray<String> array = new IndexArray<String>();
		String[] names = { "a", "b", "c", "d", "e", "f" };
		for (String name : names)
			array.set(name);

		// Six appends push the capacity past four.
		assertTrue(array.capacity() > 4);
		assertEquals(6, array.size());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], array.get(i));
		// Lookup is by equality, so a distinct String with the same text finds the stored one.
		assertEquals("c", array.get(new String("c")));
		assertTrue(array.contains("c"));

		assertEquals("c", array.remove("c"));
		assertFalse(array.contains("c"));
		assertNull(array.get("c"));
		// The slot freed by removing c, index 2, is reused before appending at the end.
		array.set("g");
		assertEquals("g", array.get(2));
		assertEquals(6, array.size());

		array.remove("g");
		array.set("h", 2);
		array.set("i");
		assertEquals("h", array.get(2));
		// After h is placed at 2 directly, the next append goes to index 6.
		assertEquals("i", array.get(6));
	}

	@Test
	public void indexableElementsKeepTheirSlot() {
		IndexArray<Item> array = new IndexArray<Item>();
		Item[] items = new Item[6];
		for (int i = 0; i < items.length; i++)
			array.set(items[i] = new Item());
		assertEquals(3, items[3].getIndex());
		assertSame(items[3], array.get(items[3]));

		assertSame(items[0], array.remove(0));
		assertSame(items[1], array.remove(1));
		assertEquals(-1, items[0].getIndex());
		assertFalse(array.contains(items[0]));

		Item y = new Item(), z = new Item();
		array.set(y);
		array.set(z);
		assertEquals(1, y.getIndex());
		// Slot 1 was freed last and is filled first, then slot 0.
		assertEquals(0, z.getIndex());
		assertTrue(array.contains(z));
		assertSame(z, array.get(z));
		assertEquals(6, array.size());

		// The Object cast picks the remove-by-element overload over remove(int); removing z again
		// yields null and leaves the size at five.
		assertSame(z, array.remove((Object) z));
		assertNull(array.get(0));
		assertEquals(5, array.size());
		assertNull(array.remove((Object) z));
		assertEquals(5, array.size());
	}

	@Test
	public void safeGivesWorkingArray() {
		SafeIndexArray<String> array = IndexArray.safe(String.class);
		array.set("x");
		assertEquals("x", array.get(0));
		assertTrue(array.contains("x"));
	}
}

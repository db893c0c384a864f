/*
 * Checks that MelloriObjectBuffer hands out objects in order, reads by index, shares its array
 * with clones and fails after destroy.
 */
package corvus.corax.tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class MelloriObjectBufferTest {

	@Test
	public void buffersHandOutObjectsInOrder() {
		MelloriObjectBuffer buff = MelloriObjectBuffer.allocate(1, "two");
		// isNextInstance looks at the next object without consuming it.
		assertTrue(buff.isNextInstance(Integer.class));
		assertEquals(Integer.valueOf(1), buff.get());
		assertFalse(buff.isNextInstance(Integer.class));
		assertEquals("two", buff.get(String.class));

		MelloriObjectBuffer full = MelloriObjectBuffer.allocate("a", "b");
		String read = "";
		while (full.next())
			read += full.get(full.position());
		assertEquals("ab", read);

		MelloriObjectBuffer written = new MelloriObjectBuffer();
		written.put("a");
		written.put(2);
		written.flip();
		MelloriObjectBuffer clone = written.cloneMe();
		assertEquals("a", written.get());
		assertEquals(Integer.valueOf(2), written.get());
		assertEquals("a", clone.get());
		// The clone has its own position but the same backing array.
		assertSame(written.array(), clone.array());

		written.destroy();
		try {
			written.get();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Buffer Destroyed!", e.getMessage());
		}
	}
}

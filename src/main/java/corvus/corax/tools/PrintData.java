package corvus.corax.tools;

import java.nio.ByteBuffer;

/**
 * Turns buffer contents into readable text for logs.
 */
public final class PrintData {

	/**
	 * The bytes from the position to the limit as upper-case hex pairs split by spaces; the
	 * position is left where it was.
	 */
	public static String printData(ByteBuffer buff) {
		StringBuilder sb = new StringBuilder();
		for (int i = buff.position(); i < buff.limit(); i++) {
			if (sb.length() > 0)
				sb.append(' ');
			// The absolute get leaves the position alone, and the mask turns a byte such as -1
			// into 255, printed FF.
			sb.append(String.format("%02X", buff.get(i) & 0xff));
		}
		return sb.toString();
	}
}

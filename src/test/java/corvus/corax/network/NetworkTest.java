/*
 * Runs a Server and Client on a loopback port and reads the server's console output to confirm the
 * bytes it got, then checks that Move writes and reads its fields in the same order. System.out is
 * swapped for a capture stream for the network test and restored in finally.
 */
package corvus.corax.network;

import static org.junit.Assert.*;

import corvus.corax.network.utils.AbstractPacket;
import corvus.corax.network.utils.ReadBuffer;
import corvus.corax.network.utils.WriteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;

import org.junit.Test;

public class NetworkTest {

	public static class Move extends AbstractPacket {
		int header, x;
		long time;

		@Override
		public void write(Client client, WriteBuffer buff) {
			// One byte, a four-byte int and an eight-byte long make the 13 bytes checked after
			// writing.
			buff.writeBit(0xc2);
			buff.writeInt(-5);
			buff.writeL(1L << 40);
		}

		@Override
		public void read(Client client, ReadBuffer buff) {
			header = buff.readBit(0);
			x = buff.readInt(0);
			time = buff.readL(0);
		}
	}

	@Test
	public void serverPrintsPacketsSentByClient() throws Exception {
		int port;
		// Opening and closing a server socket on port 0 yields a free port number for the real
		// server.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		Server server = new Server();
		try {
			server.bind(address);
			Client client = new Client();
			client.connect(address);
			client.send(new AbstractPacket() {
				@Override
				public void write(Client client, WriteBuffer buff) {
					buff.writeBit(0xc1);
					buff.writeInt(0xffff);
				}
			}, new AbstractPacket() {
				@Override
				public void write(Client client, WriteBuffer buff) {
					buff.writeBit(0xc3);
				}
			});
			String received = "";
			// Lines start with a 21-character prefix; the hex parts are joined because the two
			// packets may show up in one line or several. The expected text is 0xC1, then 0xFFFF
			// as four bytes high first, then 0xC3.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !received.equals("C1 00 00 FF FF C3"); Thread.sleep(20)) {
				received = "";
				for (String line : captured.toString().split("\n"))
					if (line.startsWith("Recived Data[false]: "))
						received = (received + " " + line.substring(21).trim()).trim();
			}
			assertEquals("C1 00 00 FF FF C3", received);

			client.stop();
			// Three pieces from splitting on "Bye" mean it appeared exactly twice; the wait also
			// lasts until no thread is running PacketFlusher code.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && (captured.toString().split("Bye", -1).length < 3 || flushing()); Thread.sleep(20)) {
			}
			assertEquals(3, captured.toString().split("Bye", -1).length);
			assertFalse(flushing());
			assertFalse(captured.toString().contains("Recived Data[false]: \n"));
		} finally {
			System.setOut(out);
			server.close();
		}
	}

	/**
	 * Scans every live thread's stack for a frame whose class name ends with PacketFlusher.
	 */
	static boolean flushing() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : trace)
				if (frame.getClassName().endsWith("PacketFlusher"))
					return true;
		return false;
	}

	@Test
	public void packetReadsWhatItWrote() {
		ByteBuffer buffer = ByteBuffer.allocate(32);
		Move move = new Move();
		move.write(null, buffer);
		assertEquals(13, buffer.remaining());

		move.read(null, buffer);
		assertEquals(0xc2, move.header);
		assertEquals(-5, move.x);
		assertEquals(1L << 40, move.time);
	}
}

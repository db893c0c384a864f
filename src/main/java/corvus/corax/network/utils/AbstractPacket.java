package corvus.corax.network.utils;

import corvus.corax.network.Client;
import corvus.corax.tools.PrintData;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 *
 * @see Packet
 */
public abstract class AbstractPacket implements Packet {

    @Override
    public final void read(Client client, ByteBuffer buff) {
        // Closing the wrapper flips the shared buffer, so after this call it is ready for reading.
        try (ReadBuffer buffer = new ReadBuffer(buff)) {
            read(client, buffer);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so a bad packet never stops the caller.
            _log.log(Level.SEVERE, "Faild reading packet: ", e);
        }
    }

    @Override
    public final void write(Client client, ByteBuffer buff) {
        // Closing the wrapper flips the buffer, leaving the written bytes ready to be sent.
        try (WriteBuffer buffer = new WriteBuffer(buff)) {
            write(client, buffer);
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Faild writing packet: ", e);
        }
    }

    /**
     * Reads the packets content.
     *
     * @param client The client from whom this packet came.
     * @param buff The buffer from which we want to read.
     */
    public void read(Client client, ReadBuffer buff) {
        _log.warning("Unhandled Readable Packet: " + PrintData.printData(buff.getBuff()));
    }

    /**
     * Writes the packets content.
     *
     * @param client The client to whom this packet is to be sent.
     * @param buff The buffer to which we want to write.
     */
    public void write(Client client, WriteBuffer buff) {
        // Subclasses that send data must override this; the default writes nothing and only logs
        // the buffer.
        _log.warning("Unhandled Writeable Packet: " + PrintData.printData(buff.getBuff()));
    }
}

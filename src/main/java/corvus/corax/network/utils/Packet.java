package corvus.corax.network.utils;

import corvus.corax.network.Client;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * <p>
 * The base interface of the packet system.<br>
 * These packets are designed also to be pooled if they've got constructors
 * which are empty.<br>
 * Further more Server and Client are generic and able to deal with packets of
 * any size, this is done asynchronously and without running out of memory.<br>
 * </p>
 */
public interface Packet {

    /**
     * This is shared by every packet, since interface fields are implicitly static and final.
     */
    public static final Logger _log = Logger.getLogger(Packet.class.getName());

    /**
     * Reads a packet.
     *
     * @param client The client whom sent the packet.
     * @param buff The buffer to read from.
     */
    void read(Client client, ByteBuffer buff);

    /**
     * Writes a packet.
     *
     * @param client The client to whom the packet is to be sent.
     * @param buff The buffer to write in.
     */
    void write(Client client, ByteBuffer buff);
}

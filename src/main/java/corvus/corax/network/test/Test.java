package corvus.corax.network.test;

import corvus.corax.network.Client;
import corvus.corax.network.Server;
import corvus.corax.network.utils.AbstractPacket;
import corvus.corax.network.utils.WriteBuffer;

import java.net.InetSocketAddress;

/**
 * Test for networking.
 *
 */
public class Test {

    /**
     * The core of the test.
     *
     * @param args The launchers arguments.
     * @throws Exception All the well known errors.
     */
    public static void main(String[] args) throws Exception {
        // The server is bound before the client connects, so the connect finds a listener on the
        // same address.
        Server server = new Server();
        InetSocketAddress inet = new InetSocketAddress(7777);
        server.bind(inet);
        Client client = new Client();
        client.connect(inet);
        // The first byte each packet writes is its header, which tells the receiver which packet
        // this is.
        client.send(new AbstractPacket() {
            @Override
            public void write(Client client, WriteBuffer buff) {
                buff.writeBit(0xc1); //Packet header
                buff.writeInt(0xffff);
            }
        });
        client.send(new AbstractPacket() {
            @Override
            public void write(Client client, WriteBuffer buff) {
                buff.writeBit(0xc3); //Packet header
            }
        });
        client.send(new AbstractPacket() {
            @Override
            public void write(Client client, WriteBuffer buff) {
                buff.writeBit(0xc4); //Packet header
            }
        });
        // The sends may complete asynchronously, so the sleep gives them time before the process
        // exits.
        Thread.sleep(800);
        // The exit ends the JVM even if server or client threads are still running.
        System.exit(1);
    }
}

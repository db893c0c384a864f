/*
 * Thread that accepts TCP connections on a ServerSocketChannel, wraps each one in a Client that
 * starts its own read thread, and keeps the clients in a list. bind binds the address and starts
 * the accept loop, which runs until close shuts the channel.
 */
package corvus.corax.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Server extends Thread
	{
		private static final Logger					_log		= Logger.getLogger(Server.class.getName());
		private final ArrayList<Client>				activeClients = new ArrayList<Client>();
		
		private ServerSocketChannel server;
		
		public Server()
			{
				try
					{
						server = ServerSocketChannel.open();
					}
				catch (IOException e)
					{
						_log.log(Level.SEVERE, "Failed binding server socket.",e);
					}
			}
		
		public void bind(InetSocketAddress address) throws Exception
			{
				server.bind(address);
				_log.info("Binded on " +  address);
				this.start();
			}
		
		@Override
		public void run()
			{
				while (server.isOpen())
					{
						try
							{
								// Blocks until a connection arrives. If the server is closed
								// meanwhile, this throws, the error is logged, and the loop ends
								// because the channel is no longer open.
								SocketChannel channel = server.accept();
								Client cli = new Client(channel);
								cli.start();
								System.out.println("Client connected: " + cli);
								// Uses the same lock as close, which clears this list.
								synchronized (this)
									{
										activeClients.add(cli);
									}
								
							}
						catch (IOException e)
							{
								_log.log(Level.SEVERE, "Failed accepting socket!",e);
							}
					}
			}
		
		@Override
		public synchronized void start()
			{
				super.start();
			}
		
		public synchronized void close()
			{
				try
					{
						server.close();
						// Only drops the references; the clients keep running.
						activeClients.clear();
					}
				catch (IOException e)
					{
						e.printStackTrace();
					}
			}
	}

/*
 * A TCP peer with two threads: one reads from a SocketChannel, and a second, PacketFlusher, drains
 * a queue of outgoing packets. A dedicated client opens its own channel and connects outward;
 * otherwise the client wraps a channel that Server accepted. send adds packets to the queue and
 * wakes the flusher through the queue's monitor. stop clears the active flag, wakes the flusher so
 * it can leave once the queue is empty, and closes the channel, which ends the read loop. Each
 * direction has its own buffer, sized by the ClientBufferSize property.
 */
package corvus.corax.network;

import corvus.corax.CorvusConfig;
import corvus.corax.network.utils.AbstractPacket;
import corvus.corax.network.utils.Packet;
import corvus.corax.tools.PrintData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Client implements Runnable
	{
		private static final Logger					_log		= Logger.getLogger(Client.class.getName());
		
		private final PacketFlusher					flusher		= new PacketFlusher();
		
		private boolean										isDedicated;
		/**
		 * Volatile because stop() clears it on one thread while the read loop and the flusher
		 * check it on others.
		 */
		private volatile boolean							active		= true;
		private boolean										reconnectable;
		private SocketChannel								channel;
		private InetSocketAddress							address;
		
		private ByteBuffer									writeBuffer;
		private ByteBuffer									readBuffer;
		
		/**
		 * A lock-free queue for adding and polling, but its monitor is also used for wait and
		 * notify between send or stop and the flusher.
		 */
		private ConcurrentLinkedQueue<Packet>				queue		= new ConcurrentLinkedQueue<Packet>();
		
		protected Client(int bufferSize)
			{
				writeBuffer = ByteBuffer.allocate(bufferSize);
				readBuffer = ByteBuffer.allocate(bufferSize);
			}
		
		public Client()
			{
				this(CorvusConfig.getProperty("ClientBufferSize", 300));
				isDedicated = true;
				try
					{
						channel = SocketChannel.open();
					}
				catch (IOException e)
					{
						_log.log(Level.SEVERE, "Cannot open socket channel!", e);
					}
			}
		
		public Client(final SocketChannel channel)
			{
				this(CorvusConfig.getProperty("ClientBufferSize", 300));
				isDedicated = false;
				this.channel = channel;
			}
		
		public synchronized void start()
			{
				// Only a dedicated client needs an address, and connect sets it before calling
				// here. An accepted channel is already connected.
				if (isDedicated && address == null)
					{
						_log.info("Cannot start, address not specified!");
						return;
					}
				new Thread(this).start();
			}
		
		/**
		 * Wakes the flusher before clearing the queue and closing the channel; the flusher leaves
		 * once it finds the queue empty and the client stopped.
		 */
		public synchronized void stop()
			{
				active = false;
				flusher.notifyQueue();
				
				queue.clear();
				
				try
					{
						channel.close();
					}
				catch (IOException e)
					{
						_log.log(Level.SEVERE, "Cannot close socket channel!", e);
					}
			}
		
		public void send(final Packet... packets)
			{
				for (Packet packet : packets)
					{
						queue.add(packet);
					}
				flusher.notifyQueue();
			}
		
		@Override
		public void run()
			{
				new Thread(flusher).start();
				
				while (active)
					{
						try
							{
								if (isReconnectable())
									{
										boolean disconnected = channel == null || !channel.isConnected()
												|| !channel.isOpen();
										if (disconnected)
											{
												_log.warning("Main Thread is unasigned, waiting...");
												flusher.notifyQueue();
												// While the client is reconnectable and
												// disconnected, the loop checks every five seconds
												// instead of reading.
												Thread.sleep(5000);
												continue;
											}
									}
								
								// End of stream (-1) means the peer closed, so the client stops.
								int size = channel.read(readBuffer);
								if (size < 0)
									{
										stop();
										continue;
									}
								// Flip so onRead sees the bytes just read, then clear so the next
								// read starts at position zero.
								readBuffer.flip();
								onRead(size, readBuffer);
								readBuffer.clear();
							}
						catch (Exception e)
							{
								_log.log(Level.SEVERE, "Error in main loop!", e);
							}
					}
				System.out.println("Bye");
			}
		
		private void onRead(int size, ByteBuffer buff)
			{
				System.out.println("Recived Data[" + isDedicated + "]: " + PrintData.printData(buff));
			}
		
		public void connect(final InetSocketAddress address) throws Exception
			{
				this.address = address;
				// A channel from SocketChannel.open is in blocking mode, so connect returns only
				// once connected or throws, and start then finds the address set.
				this.channel.connect(address);
				start();
			}
		
		public SocketChannel getChannel()
			{
				return channel;
			}
		
		public boolean isDedicated()
			{
				return isDedicated;
			}
		
		public void setReconnectable(final boolean reconnectable)
			{
				this.reconnectable = reconnectable;
			}
		
		public boolean isReconnectable()
			{
				return reconnectable;
			}
		
		@Override
		public String toString()
			{
				return channel.socket() + "";
			}
		
		protected class PacketFlusher implements Runnable
			{
					@Override
					public void run()
						{
							Packet packet;
							int written;
							while (channel.isConnected())
								{
									synchronized (queue)
										{
											// A loop rather than a single wait, so a wake-up with
											// an empty queue checks active again and waits again.
											while (queue.isEmpty())
												{
													if (!active)
														{
															return;
														}
													try
														{
															queue.wait();
														}
													catch (InterruptedException e)
														{
															e.printStackTrace();
														}
												}
											try
												{
													
													packet = queue.poll();
													packet.write(Client.this, writeBuffer);
													// Only packets that are not AbstractPacket are
													// flipped here. For an AbstractPacket, the buffer is
													// written in the state its write left it.
													if (!(packet instanceof AbstractPacket))
														{
															writeBuffer.flip();
														}
													written = channel.write(writeBuffer);
													if (written <= 0)
														{
															System.out
																	.println("Write <= 0, possibly EOS!");
														}
													
													// One write may send only part of the buffer, so
													// writing repeats until nothing remains.
													while (writeBuffer.remaining() > 0)
														{
															written += channel.write(writeBuffer);
														}
													channel.socket().getOutputStream().flush();
													// Cleared after each packet, so every packet starts
													// in an empty buffer of ClientBufferSize bytes.
													writeBuffer.clear();
												}
											catch (IOException e)
												{
													e.printStackTrace();
												}
										}
								}
							
						}
					
					public void notifyQueue()
						{
							synchronized (queue)
								{
									queue.notifyAll();
								}
						}
			}
	}

/*
 * Each run purges cancelled tasks from the work queue of every executor given.
 */
package corvus.corax.threads;

import java.util.concurrent.ThreadPoolExecutor;

public class PurgeTask implements Runnable {

	private final ThreadPoolExecutor[] _services;

	public PurgeTask(final ThreadPoolExecutor... servs) {
		_services = servs;
	}

	public void run() {
		for (ThreadPoolExecutor serv : _services)
			serv.purge();
	}
}

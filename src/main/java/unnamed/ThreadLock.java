package unnamed;

public final class ThreadLock {
	private Thread owner;

	/**
	* Attempts to acquire the lock.
	* This call blocks until the lock is either acquired or waiting fails.
	*/
	public final synchronized boolean acquire() {
		// Not reentrant: if the owner calls acquire again, it waits forever.
		while (owner != null)
			try {
				wait();
			}
			catch (final Throwable t) {
				// An interrupted wait returns false without taking the lock.
				return false;
			}

		owner = Thread.currentThread();
		return true;
	}

	/**
	* Releases the lock.
	* Has no effect unless called by the current owner thread.
	*/
	public final synchronized void release() {
		if (Thread.currentThread() == owner) {
			owner = null;
			notifyAll();
		}
	}
}

package unnamed;

final class GcThread extends java.lang.Thread {
	private final unnamed.LoadingScreen owner;

	GcThread(final unnamed.LoadingScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			System.gc();
			// Runs only if gc() returns normally; any Throwable from either call is passed on as a
			// tick with the owner's style.
			unnamed.LoadingScreen.getOwner(owner).execute();
		}
		catch (final Throwable error) {
			unnamed.AppMidlet.runTick(unnamed.LoadingScreen.getStyle(owner));
		}
	}
}

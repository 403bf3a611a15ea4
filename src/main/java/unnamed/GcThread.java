package unnamed;

final class GcThread extends java.lang.Thread {
	private final unnamed.LoadingScreen owner;

	GcThread(final unnamed.LoadingScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			System.gc();
			// Runs only if gc() returns normally; any Throwable from either call shows again the
			// screen that was current when the owner was built.
			unnamed.LoadingScreen.getAction(owner).execute();
		}
		catch (final Throwable error) {
			unnamed.AppMidlet.showScreen(unnamed.LoadingScreen.getReturnScreenId(owner));
		}
	}
}

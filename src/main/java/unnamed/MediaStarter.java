package unnamed;

final class MediaStarter extends Thread {
	private final int trackId;
	private final int loopCount;

	MediaStarter(final int trackId, final int loopCount) {
		this.trackId = trackId;
		this.loopCount = loopCount;
	}

	public final void run() {
		// Holds the shared lock for the whole switch, so a second starter cannot interleave stop,
		// release and create; the lock is released at the end on every path, since all exceptions
		// are caught.
		SoundPlayer.getLock().acquire();

		if (!SoundPlayer.isMuted()) {
			try {
				// Asking for the track that is already playing does nothing, so it is neither
				// stopped nor restarted.
				if (trackId != SoundPlayer.getTrackId()) {
					SoundPlayer.stopPlayer(false);
					SoundPlayer.release(false);
					SoundPlayer.player = javax.microedition.media.Manager.createPlayer(SoundPlayer.getDisplay().getClass().getResourceAsStream(SoundPlayer.trackTable[trackId][0]), SoundPlayer.trackTable[trackId][1]);

					// realize and prefetch before starting; failures here are ignored
					try { SoundPlayer.player.realize(); }
					catch (final Exception e) {}
					try { SoundPlayer.player.prefetch(); }
					catch (final Exception e) {}

					SoundPlayer.player.setLoopCount(loopCount);
					SoundPlayer.player.start();
					// The id is recorded only after start() returns; if creation throws, the old
					// id stays.
					SoundPlayer.setTrackId((byte) trackId);
				}
			}
			catch (final Exception e) {}
		}

		SoundPlayer.getLock().release();
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import screens.GameMIDlet;

public final class PlayerState implements Persistable {
	private final byte type;
	private final byte variant;
	private byte moves;
	private short totalX;
	private short totalY;

	/**
	 * With one argument the variant equals the type.
	 */
	public PlayerState(int type) {
		this.type = (byte) type;
		this.variant = this.type;
	}

	public PlayerState(int type, int variant) {
		this.type = (byte) type;
		this.variant = (byte) variant;
	}

	public final byte getType() {
		return type;
	}

	public final short getTotalY() {
		return totalY;
	}

	public final short getTotalX() {
		return totalX;
	}

	public final byte getMoves() {
		return moves;
	}

	public final Shooter getKind() {
		return Shooter.create(type);
	}

	public final KeeperSprite createMove(Widget owner) {
		return KeeperSprite.create(owner, variant);
	}

	/**
	 * Totals are shorts and wrap silently on overflow; moves is a byte and wraps past 127.
	 */
	public final void advance(boolean countsAsMove, int velocityX, int velocitY) {
		if (countsAsMove)
			++moves;
		totalX += velocityX;
		totalY += velocitY;
	}

	/**
	 * Writes 5 bytes in the order moves, totalX, totalY; readFrom must read them back in the same
	 * order.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(moves);
		out.writeShort(totalX);
		out.writeShort(totalY);
	}

	/**
	 * Any read failure, including EOF, is rethrown unchecked so the Persistable signature needs no
	 * throws clause.
	 */
	public final void readFrom(DataInputStream in) {
		try {
			moves = in.readByte();
			totalX = in.readShort();
			totalY = in.readShort();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public final String getName() {
		return nameOf(type);
	}

	public final static String nameOf(int value) {
		return GameMIDlet.getString(109 + value);
	}

	public final String getDescription() {
		return GameMIDlet.getString(125 + type);
	}

	/**
	 * Casting to the inferred T lets a checked exception pass through as if unchecked; the return
	 * type exists only so callers can write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}

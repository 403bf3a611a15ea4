/*
 * Holds a player's fixed type and variant together with running tallies of wins, goals and goal
 * difference. The type selects the shooter and the name and description strings, and the variant
 * selects the keeper; only the three tallies are written and read back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import screens.GameMIDlet;

public final class PlayerState implements Persistable {
	private final byte type;
	private final byte variant;
	private byte wins;
	private short goals;
	private short goalDifference;

	public PlayerState(int type) {
		this.type = (byte) type;
		// With a single argument, the keeper variant equals the type.
		this.variant = this.type;
	}

	public PlayerState(int type, int variant) {
		this.type = (byte) type;
		this.variant = (byte) variant;
	}

	public final byte getType() {
		return type;
	}

	public final short getGoalDifference() {
		return goalDifference;
	}

	public final short getGoals() {
		return goals;
	}

	public final byte getWins() {
		return wins;
	}

	public final Shooter createShooter() {
		return Shooter.create(type);
	}

	public final KeeperSprite createKeeper(Widget goal) {
		return KeeperSprite.create(goal, variant);
	}

	/**
	 * Goals and goal difference are shorts and wrap silently on overflow; wins is a byte and wraps
	 * past 127.
	 */
	public final void addResult(boolean won, int goals, int goalDifference) {
		if (won)
			++wins;
		this.goals += goals;
		this.goalDifference += goalDifference;
	}

	/**
	 * Writes 5 bytes in the order wins, goals, goalDifference; readFrom must read them back in the
	 * same order.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(wins);
		out.writeShort(goals);
		out.writeShort(goalDifference);
	}

	/**
	 * I/O failures, including a stream that ends early, are rethrown unchecked through
	 * sneakyThrow.
	 */
	public final void readFrom(DataInputStream in) {
		try {
			wins = in.readByte();
			goals = in.readShort();
			goalDifference = in.readShort();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public final String getName() {
		return nameOf(type);
	}

	public final static String nameOf(int value) {
		// String ids for names start at 109 and for descriptions at 125, so type 2 gives name
		// string 111 and description string 127.
		return GameMIDlet.getString(109 + value);
	}

	public final String getDescription() {
		return GameMIDlet.getString(125 + type);
	}

	@SuppressWarnings("unchecked")
	private static<T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}

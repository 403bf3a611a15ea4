package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A saved kick: both sides, both aims and the ball's outcome, enough to replay it.
public final class SaveState implements Persistable {
	// type of the side kicking, and of the other side
	public byte kickingSide, otherSide;
	// the shot and the dive
	public final ShotParams shot = new ShotParams ();
	public final ShotParams dive = new ShotParams ();
	public boolean flipped;
	// when it was saved; 0 = nothing saved
	public long timestamp;
	// the ball's outcome (Ball.saveState)
	public byte ballState;
	public int ballTime;
	public final Vec3 ballVelocity = new Vec3 ();
	public final Vec3 ballPosition = new Vec3 ();
	/**
	 * Timestamp 0 is the empty mark, so every real save must carry a non-zero time.
	 */
	public boolean isEmpty () {
		return timestamp == 0;
	}
	/**
	 * The write order is the record layout, and readFrom must follow it field for field: 8 (time)
	 * + 1 + 1 + 16 (shot) + 16 (dive) + 1 + 1 + 4 + 12 (velocity) + 12 (position) = 72 bytes.
	 */
	public void writeTo (DataOutputStream out) throws IOException {
		out.writeLong (timestamp);
		out.writeByte (kickingSide);
		out.writeByte (otherSide);
		writeParams (out, shot);
		writeParams (out, dive);
		out.writeBoolean (flipped);
		out.writeByte (ballState);
		out.writeInt (ballTime);
		writeVector (out, ballVelocity);
		writeVector (out, ballPosition);
	}
	public void readFrom (DataInputStream in) {
		try {
			// When the data runs out, the fields read so far keep their values, but timestamp 0
			// still marks the whole state as empty.
			timestamp = in.readLong ();
			kickingSide = in.readByte ();
			otherSide = in.readByte ();
			readParams (in, shot);
			readParams (in, dive);
			flipped = in.readBoolean ();
			ballState = in.readByte ();
			ballTime = in.readInt ();
			readVector (in, ballVelocity);
			readVector (in, ballPosition);
		}
		catch (IOException e) {
			// an empty record: nothing saved yet
			timestamp = 0;
		}
	}
	private static void writeParams (DataOutputStream out, ShotParams p) throws IOException {
		out.writeInt (p.direction);
		out.writeInt (p.height);
		out.writeInt (p.curve);
		out.writeInt (p.power);
	}
	private static void readParams (DataInputStream in, ShotParams p) throws IOException {
		p.direction = in.readInt ();
		p.height = in.readInt ();
		p.curve = in.readInt ();
		p.power = in.readInt ();
	}
	private static void writeVector (DataOutputStream out, Vec3 v) throws IOException {
		out.writeInt (v.x);
		out.writeInt (v.y);
		out.writeInt (v.z);
	}
	private static void readVector (DataInputStream in, Vec3 v) throws IOException {
		// Java evaluates arguments from left to right, so x, y and z are read in their written
		// order.
		v.set (in.readInt (), in.readInt (), in.readInt ());
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A saved kick: both sides, both aims and the ball's outcome, enough to replay it.
public final class SaveState implements Persistable {
	// type of the side kicking, and of the other side
	public byte col, row;
	// the shot and the dive
	public final ShotParams bounds = new ShotParams ();
	public final ShotParams area = new ShotParams ();
	public boolean flipped;
	// when it was saved; 0 = nothing saved
	public long timestamp;
	// the ball's outcome (Ball.saveState)
	public byte kind;
	public int level;
	public final Vec3 stats = new Vec3 ();
	public final Vec3 bonus = new Vec3 ();
	public boolean isEmpty () {
		return timestamp == 0;
	}
	public void writeTo (DataOutputStream out) throws IOException {
		out.writeLong (timestamp);
		out.writeByte (col);
		out.writeByte (row);
		writeParams (out, bounds);
		writeParams (out, area);
		out.writeBoolean (flipped);
		out.writeByte (kind);
		out.writeInt (level);
		writeVector (out, stats);
		writeVector (out, bonus);
	}
	public void readFrom (DataInputStream in) {
		try {
			timestamp = in.readLong ();
			col = in.readByte ();
			row = in.readByte ();
			readParams (in, bounds);
			readParams (in, area);
			flipped = in.readBoolean ();
			kind = in.readByte ();
			level = in.readInt ();
			readVector (in, stats);
			readVector (in, bonus);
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
		v.set (in.readInt (), in.readInt (), in.readInt ());
	}
}

package unnamed;

// One aim, in 16.16 fixed point: the shot (ArrowShot) or the keeper's dive.
public final class ShotParams {
	// sideways aim at the goal line
	public int direction;
	// aimed height
	public int height;
	// bend of the flight
	public int curve;
	// speed towards the goal (negative z)
	public int power;
	/**
	 * A new field must be added here and also to SaveState's writeParams and readParams.
	 */
	public void copyFrom (ShotParams o) {
		direction = o.direction;
		height = o.height;
		curve = o.curve;
		power = o.power;
	}
}

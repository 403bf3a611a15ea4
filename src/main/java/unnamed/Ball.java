/*
 * Simulates a kicked ball in 16.16 fixed point, with x across, y as height and z counting down
 * from 9.0 at the rest point to 0 where a shot ends, and draws it as a ball sprite over a shadow
 * sprite. predictPosition launches a shot and returns where it comes down. update then advances it
 * each frame through a byte state: 0 idle, 1 in flight, then results set by catchBall, decideState
 * and kick, followed by friction and bounces. Each time the motion changes leg, the new velocity,
 * the switch time and the next state are recorded, so saveState and restoreState can carry them
 * and a replayed shot switches at the same moments. loadSprites and setClock must run before use,
 * since the sprites and the clock are static and shared.
 */
package unnamed;

public final class Ball extends ActorGroup {

	/**
	 * Shots start here, 9.0 along z; the 9.0 distance in predictPosition and the depth scale in
	 * updateSprites both assume this start.
	 */
	public static final Vec3 restPoint = new Vec3(0, 0, 9 << 16);

	// -9.8 in 16.16 fixed point
	private static final int GRAVITY = -642253;
	/**
	 * Current position; x and z are rebuilt each frame from prevPosition plus velocity times
	 * elapsed, y from prevPosition.y and the arc terms.
	 */
	private final Vec3 position2 = new Vec3();
	/**
	 * Start point of the current leg, reset whenever the motion restarts after a catch, kick,
	 * friction step or rebound.
	 */
	private final Vec3 prevPosition = new Vec3();
	private final Vec3 velocity = new Vec3();
	private final Vec3 savedPosition = new Vec3();
	/**
	 * Sideways curve term, added as acceleration times elapsed squared; zeroed once the ball is
	 * deflected or lands.
	 */
	private final Vec3 acceleration = new Vec3();
	/**
	 * Launch speed of the current vertical arc: y = prevPosition.y + bounceSpeed·t + GRAVITY·t²
	 * with t = stepAccum.
	 */
	private int bounceSpeed;
	/**
	 * elapsed is the time into the current x/z leg; stepAccum is the time into the current
	 * vertical arc and restarts at each ground bounce.
	 */
	private int elapsed;
	private int stepAccum;
	private int animTimer;
	/**
	 * 0 is idle and update returns at once; 1 is in flight; 2 and 4 come from decideState, 8, 10
	 * and 12 from kick, 16 and 32 from catchBall.
	 */
	private byte state;
	private int flightTime;
	private boolean landed;
	/**
	 * Elapsed time at which the live shot changed leg; a replay waits until elapsed reaches it
	 * before switching to nextState.
	 */
	private int pauseFrames;
	private byte nextState;
	private final Vec3 savedVelocity = new Vec3();
	private boolean replaying;
	private final int groundLine;
	private static AnimatedSprite ballSprite;
	private static AnimatedSprite shadowSprite;
	private static MatchScreen clock;
	private KeeperSprite target;

	public Ball(MatchScreen clock, int groundLine, int viewportH) {
		super(2);
		this.groundLine = groundLine;
		setSize(GameScreen.screenWidth, viewportH);
		// The shadow is anchored at its bottom centre and the ball at 14/16 of its height, so both
		// sit at the same x over the ground line.
		Ball.shadowSprite.setOffset(shadowSprite.getWidth2() >> 1, shadowSprite.getHeight2());
		add(shadowSprite);
		Ball.ballSprite.setOffset(ballSprite.getWidth2() >> 1, (ballSprite.getHeight2() * 14) >> 4);
		add(ballSprite);
		setVisible(false);
	}

	public final void reset(KeeperSprite forPlayer) {
		setVisible(true);
		setTarget(forPlayer);
		ballSprite.setSequence(0);
		ballSprite.setAbsolutePosition(size.x >> 1, groundLine);
		shadowSprite.setSequence(0);
		shadowSprite.setAbsolutePosition(size.x >> 1, groundLine);
		landed = false;
		// Back at the rest point with no velocity and state 0, so update ignores the ball until
		// predictPosition starts a shot.
		position2.copyFrom(restPoint);
		velocity.setZero();
		state = 0;
		stepAccum = elapsed = 0;
		updateSprites();
	}

	public final void setTarget(KeeperSprite _player) {
		target = _player;
	}

	// Starts a shot from the given input and returns the point where the ball comes down.
	public final Vec3 predictPosition(ShotParams i, boolean replay) {
		// A null input starts nothing and returns null.
		if (i != null) {
			replaying = replay;
			// A replay keeps the stored direction and height, and also keeps pauseFrames and
			// savedVelocity, so it reproduces the saved shot.
			if (!replaying) {
				// a live shot gets a random spread around the aimed point
				int spread = MathUtil.div(i.power, -1592532);
				int amp1 = MathUtil.mul(spread, 11796);
				int amp = MathUtil.mul(amp1, 349177);
				// The sideways spread grows with the absolute aimed direction; subtracting half of
				// amp1 and adding nextInt(amp1) centres the jitter on the aim.
				amp1 = MathUtil.mul(amp1, i.direction < 0 ? -i.direction : i.direction);
				i.direction = i.direction - (amp1 >> 1) + MathUtil.nextInt(amp1);
				amp = MathUtil.mul(MathUtil.mul(spread, 9175), 383385);
				// height is shifted down by a third of amp and then gets a random 0..amp added.
				i.height = i.height - MathUtil.div(amp, MathUtil.toFixed(3)) + MathUtil.nextInt(amp);
				pauseFrames = 0;
				savedVelocity.setZero();
			}
			landed = false;
			prevPosition.copyFrom(position2);
			int dX = (i.direction - position2.x);
			int dT = (9 << 16);
			// Flight time is the 9.0 z distance divided by power. abs() keeps it positive for
			// negative powers.
			flightTime = Math.abs(MathUtil.div(dT, i.power));
			// Example: power 18.0 gives flightTime 9.0/18.0 = 0.5, so velocity.x is twice dX and
			// velocity.z is -18.0 from z 9.0.
			velocity.x = MathUtil.div(dX, flightTime);
			// Vertical launch speed chosen so that y reaches height at flightTime, taking gravity
			// into account.
			bounceSpeed = MathUtil.div(i.height, flightTime) - MathUtil.mul(MathUtil.mul(GRAVITY, 32768), flightTime);
			velocity.z = MathUtil.div(-position2.z, flightTime);
			velocity.y = 0;
			// The unit velocity has y 0, so its cross product with the up vector (0,1,0) is the
			// horizontal perpendicular (-z, 0, x); the curve input scales this sideways
			// acceleration, divided by flightTime.
			acceleration.copyFrom(velocity.unit().cross(new Vec3(0, 65536, 0)).times(
					MathUtil.div(MathUtil.mul(MathUtil.mul(i.curve, 22937), 589824), flightTime)));
			// With a z component in the curve, z no longer falls linearly, so flightTime is
			// recomputed from velocity.z, acceleration.z and the start z through a square root.
			if (acceleration.z != 0) {
				int t = MathUtil.toFixed(2);
				int h2 = MathUtil.mul(velocity.z, velocity.z);
				int h1 = MathUtil.mul(MathUtil.mul(t, acceleration.z), position2.z);
				int term = MathUtil.sqrt(h2 - h1);
				flightTime = MathUtil.div(velocity.z + term, -acceleration.z);
			}
			state = 1;
			stepAccum = elapsed = 0;
			// The returned x and z use the same formula update applies: start plus velocity·t plus
			// acceleration·t².
			int timeSq = MathUtil.mul(flightTime, flightTime);
			Vec3 future = new Vec3(prevPosition.x + MathUtil.mul(velocity.x, flightTime) + MathUtil.mul(acceleration.x, timeSq), 0,
					prevPosition.z + MathUtil.mul(velocity.z, flightTime) + MathUtil.mul(acceleration.z, timeSq));
			int baseY = prevPosition.y;
			int speed = bounceSpeed;
			int tStart = flightTime;
			int timeShift = 0;
			int threshold = MathUtil.toFixed(10);
			int remaining;
			// Each pass evaluates y at the remaining time; below ground it advances by speed over
			// gravity and damps speed by 45875/65536, about 0.7, as update does on a bounce. Once
			// speed drops under 0.7 of 10.0 the ball counts as rolling and y becomes 0.
			do {
				remaining = tStart - timeShift;
				future.y = baseY + MathUtil.mul(speed, remaining) + MathUtil.mul(MathUtil.mul(GRAVITY, remaining), remaining);
				if (future.y < 0) {
					timeShift -= MathUtil.div(speed, GRAVITY);
					speed = MathUtil.mul(speed, 45875);
					if (speed < MathUtil.mul(45875, threshold)) {
						future.y = 0;
						break;
					}
				}
			} while (remaining > 0 && future.y < 0);
			// Only the predicted point is returned; the ball itself stays at its start for update
			// to move.
			return future;
		}
		return null;
	}

	public final void update(int tick) {
		if (state == 0)
			return;
		// The time step comes from clock.getDelta() as a ratio over 1000.
		final int timeStep = MathUtil.ratio(clock.getDelta(), 1000);
		int alpha = timeStep;
		// For a replayed ball in flight, elapsed is never advanced past pauseFrames.
		if (replaying && !landed && elapsed + alpha > pauseFrames)
			alpha = pauseFrames - elapsed;
		// elapsed drives x and z, stepAccum the vertical arc; both take the same step.
		elapsed += alpha;
		stepAccum += alpha;
		// Landing is checked once per leg; clamping elapsed to flightTime keeps x and z from
		// running past the predicted end.
		if (landed == false) {
			if (position2.z <= 0) {
				landed = true;
			} else if (elapsed >= flightTime) {
				elapsed = flightTime;
				landed = true;
			}
		}

		position2.z = prevPosition.z + MathUtil.mul(velocity.z, elapsed);
		position2.x = prevPosition.x + MathUtil.mul(velocity.x, elapsed);
		velocity.y = bounceSpeed + MathUtil.mul(GRAVITY, stepAccum);
		// On falling through the ground the arc restarts at y 0 with an upward speed of 0.7 times
		// the larger of the old launch speed and the impact speed.
		if (velocity.y < 0 && position2.y <= 0) {
			stepAccum = 0;
			prevPosition.y = 0;
			position2.y = 0;
			bounceSpeed = Math.abs(bounceSpeed);
			velocity.y = Math.abs(velocity.y);
			bounceSpeed = MathUtil.mul(Math.max(bounceSpeed, velocity.y), 45875);
		}
		position2.y = prevPosition.y + MathUtil.mul(bounceSpeed, stepAccum) + MathUtil.mul(MathUtil.mul(GRAVITY, stepAccum), stepAccum);
		if (position2.y < 0)
			position2.y = 0;

		// velZX is half of vx plus vz; its sign picks the spin direction and its size how fast
		// frames change, with the lower threshold 11468 while y is at most 1<<13.
		int velZX = MathUtil.mul(velocity.x + velocity.z, 32768);

		animTimer += alpha;
		if (Math.abs(MathUtil.mul(velZX, animTimer)) >= ((position2.y <= (1 << 13)) ? 11468 : 22937)) {
			animTimer = 0;
			if (velZX >= 0) {
				ballSprite.previousFrame();
			} else {
				ballSprite.nextFrame();
			}
		}
		// x, y and z were all rebuilt from prevPosition above, so adding acceleration·elapsed²
		// offsets the curve without piling up across frames.
		position2.add(acceleration.times(MathUtil.mul(elapsed, elapsed)));
		switch (state) {
		case 1:
			// When the ball reaches z 0 or its flight time ends, the keeper gets the first chance;
			// decideState picks the outcome only if catchBall left state at 1.
			if (position2.z <= 0 || elapsed == flightTime) {
				catchBall((byte) 0);
				if (state == 1)
					state = decideState();
				switch (state) {
				case 8:
				case 10:
				case 12:
					SoundPlayer.vibrate(222);
					SoundPlayer.playTrack(7);
					break;
				case 16:
					SoundPlayer.vibrate(222);
					break;
				default:
				}
				// Kept so a replay's decideState can put the ball back exactly here.
				savedPosition.copyFrom(position2);
			}
			break;
		case 2:
		case 10:
			// States 2 and 10 are held inside the limits of clampPosition, 4 and 12 may rebound in
			// bounceOnGround, and 8, 16 and 32 only slow down.
			applyFriction(alpha);
			clampPosition();
			break;
		case 4:
		case 12:
			applyFriction(alpha);
			bounceOnGround();
			break;
		case 8:
		case 16:
		case 32:
			applyFriction(alpha);
		}
		updateSprites();
	}

	public final byte catchBall(byte ballState) {
		// Without a keeper nothing is caught and state is unchanged.
		if (target == null)
			return state;
		// In replay no reach test is made: once elapsed reaches pauseFrames, the stored velocity
		// and nextState are applied from the current position.
		if (replaying) {
			if (elapsed < pauseFrames)
				return state;
			prevPosition.copyFrom(position2);
			stepAccum = elapsed = 0;
			acceleration.setZero();
			velocity.copyFrom(savedVelocity);
			bounceSpeed = velocity.y;

			return (state = nextState);
		}
		ReachBox t = target.computeReach();
		int pointDist = t.distance(position2);
		// Only a ball whose distance to the reach box lies between -3.0 and 8192 (0.125) can be
		// caught; returning state leaves it at 1.
		if (pointDist > 8192 || pointDist < MathUtil.toFixed(-3))
			return (state);
		// future is the same object as position2, so zeroing future.z and the later subtract both
		// move the ball itself.
		Vec3 future = position2;
		if (ballState == 0)
			future.z = 0;
		velocity.y = 0;
		int projection = velocity.unit().dot(t.third);
		Vec3 vParallel = new Vec3(velocity);
		vParallel.scale(projection);
		Vec3 vPerp = new Vec3(velocity);
		vPerp.subtract(vParallel);
		// vPerp is velocity minus velocity times projection; the ball steps back along it by
		// (pointDist + 8192) divided by its length.
		int dist1 = vPerp.length();
		int safeDiv = MathUtil.div(pointDist + 8192, dist1);
		position2.subtract(vPerp.times(safeDiv));
		vPerp.normalize();
		int depth = MathUtil.mul(8192, 32768);
		if (!t.reachable(future, depth))
			return (state);
		position2.copyFrom(future);
		prevPosition.copyFrom(future);
		acceleration.setZero();
		int power = MathUtil.ratio(140, 100);
		// The z speed is scaled by -36045/65536 and by 1.4 minus the absolute projection, then
		// made positive so the ball moves back up z; a larger absolute projection keeps less of
		// it.
		velocity.z = MathUtil.mul(MathUtil.mul(velocity.z, -36045), power - Math.abs(projection));
		if (velocity.z < 0)
			velocity.z = -velocity.z;
		// ballState 1 mirrors vx by projection, otherwise vx is scaled by a random factor; the
		// shown caller passes only 0.
		if (ballState == 1)
			velocity.x = MathUtil.mul(MathUtil.mul(velocity.x, -36045), projection);
		else
			velocity.x = MathUtil.mul(velocity.x, Math.abs(MathUtil.mul(MathUtil.mul(-36045, projection), MathUtil.mul(MathUtil.random(),
					power))));
		// The catch time becomes the switching point for a replay.
		if (elapsed > 0)
			pauseFrames = elapsed;
		// New vertical arc with a launch speed from -12.0 up to 1703936 (26.0) higher, drawn by
		// nextInt.
		bounceSpeed = velocity.y = -(12 << 16) + MathUtil.nextInt(1703936);
		savedVelocity.copyFrom(velocity);
		stepAccum = elapsed = 0;
		if (ballState == 1)
			nextState = 32;
		else
			nextState = 16;
		state = nextState;
		landed = true;
		return (state);
	}

	public final byte kick(byte outSide) {
		// oldV is a copy of the velocity before the hit, for the cap on the deflected speed below.
		Vec3 oldV = new Vec3(velocity);
		Vec3 targetPt = new Vec3();
		// Sides 0 and 1 aim at the vertical lines x = -226426 and 226426 at the ball's height,
		// side 2 at the line y = 196608 (3.0) at the ball's x.
		switch (outSide) {
		case 0:
			targetPt.setXY(-226426, position2.y);
			break;
		case 1:
			targetPt.setXY(226426, position2.y);
			break;
		case 2:
			targetPt.setXY(position2.x, 196608);
			break;
		}
		// Folds the curve built up so far into the velocity before the deflection.
		velocity.add(acceleration.times(elapsed));
		Vec3 u = velocity.unit();
		Vec3 stepDir = new Vec3(targetPt);
		stepDir.subtract(position2);
		// Ray-circle step: dot2 is the distance along the travel direction to the point nearest
		// targetPt and step² - dot2² the squared miss, so dS moves the ball to where it is 16384
		// (0.25) from targetPt.
		int step = stepDir.length();
		Vec3 v0 = stepDir.unit();
		Vec3 proj = velocity.times(MathUtil.div(velocity.dot(stepDir),
				MathUtil.mul(velocity.length(), velocity.length())));
		int dot2 = proj.length();
		int delta = (MathUtil.mul(step, step)) - MathUtil.mul(dot2, dot2);
		int dS = dot2 - MathUtil.sqrt(MathUtil.mul(16384, 16384) - delta);
		position2.add(u.times(dS));
		stepDir.copyFrom(targetPt.minus(position2));
		v0.copyFrom(stepDir.unit());
		proj.copyFrom(u.times(MathUtil.div(u.dot(v0), MathUtil.mul(u.length(), u.length()))));
		dot2 = proj.length();
		// powerT is the squared cosine between the travel direction and the direction to targetPt,
		// minus 0.14 and floored at 0; a more direct hit gives a larger value.
		int powerT = MathUtil.mul(dot2, dot2) - MathUtil.ratio(14, 100);
		if (powerT < 0)
			powerT = 0;
		velocity.y = MathUtil.mul(GRAVITY, stepAccum);
		// Speed is cut by powerT times 29491/65536 and z gains 2·powerT·dV; for example powerT 0.5
		// leaves dV at 0.775 of the speed.
		int dV = velocity.length() - MathUtil.mul(powerT, MathUtil.mul(65536 - 36045, velocity.length()));
		velocity.copyFrom(velocity.unit().times(dV));
		int t = MathUtil.toFixed(2);
		velocity.z += MathUtil.mul(MathUtil.mul(t, powerT), dV);
		int verdict;
		switch (outSide) {
		case 0:
			// x is pushed away from the target line on the side the ball is on, by (1 - 2·|0.5 -
			// powerT|)·dV.
			if (position2.x > targetPt.x)
				velocity.x = Math.abs(velocity.x
						+ MathUtil.mul(65536
								- MathUtil.mul(t, Math.abs(32768 - powerT)), dV));
			else
				velocity.x = -Math.abs(velocity.x
						- MathUtil.mul(65536 - MathUtil.mul(t, Math.abs(32768 - powerT)), dV));
			// Verdict 8 when the ball now moves up z, else 10 or 12 by which side of the line it
			// is on.
			if (velocity.z > 0)
				verdict = 8;
			else if (position2.x > targetPt.x)
				verdict = 10;
			else
				verdict = 12;
			break;
		case 1:
			if (position2.x < targetPt.x)
				velocity.x = -Math.abs(velocity.x
						- MathUtil.mul(65536
								- MathUtil.mul(t, Math.abs(32768 - powerT)), dV));
			else
				velocity.x = Math.abs(velocity.x
						+ MathUtil.mul(65536
								- MathUtil.mul(t, Math.abs(32768 - powerT)), dV));
			if (velocity.z > 0)
				verdict = 8;
			else if (position2.x < targetPt.x)
				verdict = 10;
			else
				verdict = 12;
			break;
		default:
			// For side 2 the push is scaled by 0.7 below the line and 1.2 above it.
			int hScale = MathUtil.ratio(70, 100);
			int vScale = MathUtil.ratio(120, 100);
			if (position2.y < targetPt.y)
				velocity.y = -Math.abs(velocity.y
						- MathUtil.mul(MathUtil
								.mul(65536 - MathUtil.mul(t, Math.abs(32768 - powerT)), dV), hScale));
			else
				velocity.y = Math.abs(velocity.y
						+ MathUtil.mul(MathUtil
								.mul(65536 - MathUtil.mul(t, Math.abs(32768 - powerT)), dV), vScale));
			if (velocity.z > 0)
				verdict = 8;
			else if (position2.y < targetPt.y)
				verdict = 10;
			else
				verdict = 12;
			break;
		}
		int oldLen = oldV.length();
		// The deflected speed never exceeds the speed before the hit; after rescaling, the largest
		// component is damped by 36045/65536.
		if (velocity.length() > oldLen) {
			velocity.normalize();
			velocity.scale(oldLen);
			if (Math.abs(velocity.x) > Math.abs(velocity.z)) {
				if (Math.abs(velocity.y) > Math.abs(velocity.x)) {
					velocity.y = MathUtil.mul(velocity.y, 36045);
				} else
					velocity.x = MathUtil.mul(velocity.x, 36045);
			} else {
				if (Math.abs(velocity.y) > Math.abs(velocity.z))
					velocity.y = MathUtil.mul(velocity.y, 36045);
				else
					velocity.z = MathUtil.mul(velocity.z, 36045);
			}
		}
		// Starts a straight leg from the hit point; pauseFrames and savedVelocity record it for a
		// replay, and decideState stores the verdict as nextState.
		landed = true;
		acceleration.setZero();
		savedVelocity.copyFrom(velocity);
		pauseFrames = elapsed;
		stepAccum = elapsed = 0;
		bounceSpeed = velocity.y;
		prevPosition.copyFrom(position2);
		return (byte) verdict;
	}

	/**
	 * Restarts the x/z leg from the current point and removes 53084/65536 of the velocity per unit
	 * of timeStep; a timeStep of 0.05 removes about 4%.
	 */
	public final void applyFriction(int timeStep) {
		prevPosition.x = position2.x;
		prevPosition.z = position2.z;
		elapsed = 0;
		velocity.subtract(velocity.times(MathUtil.mul(53084, timeStep)));
	}

	public final int getBallX() {
		return ballSprite.getAbsoluteX();
	}

	public final int getBallY() {
		return ballSprite.getAbsoluteY();
	}

	public final int getFlightTime() {
		return flightTime;
	}

	public final byte getState() {
		return state;
	}

	public final byte getNextState() {
		return nextState;
	}

	public final Vec3 getPosition2() {
		return position2;
	}

	public final void updateSprites() {
		// Depth bands pick the ball sequence: z below -42599, below 3.0, below 7.0, else 0; within
		// a band the shadow sequence rises with height.
		if (position2.z < -42599) {
			if (ballSprite.getSequence() != 3)
				ballSprite.setSequence(3);
			shadowSprite.setSequence(3);
		} else if (position2.z < (3 << 16)) {
			if (ballSprite.getSequence() != 2)
				ballSprite.setSequence(2);
			if (position2.y < 32768)
				shadowSprite.setSequence(2);
			else
				shadowSprite.setSequence(3);
		} else if (position2.z < (7 << 16)) {
			if (ballSprite.getSequence() != 1)
				ballSprite.setSequence(1);
			if (position2.y < 32768)
				shadowSprite.setSequence(1);
			else if (position2.y < 65536)
				shadowSprite.setSequence(2);
			else
				shadowSprite.setSequence(3);
		} else {
			if (ballSprite.getSequence() != 0)
				ballSprite.setSequence(0);
			if (position2.y < 32768)
				shadowSprite.setSequence(0);
			else if (position2.y < 65536)
				shadowSprite.setSequence(1);
			else if (position2.y < (3 * (1 << 15)))
				shadowSprite.setSequence(2);
			else
				shadowSprite.setSequence(3);
		}
		// Screen x is halfWidth plus 138 per 436469 of x; height lifts the ball 56 per 3.0 of y;
		// depth lifts both by 78 times (9.0 - z)/9.0, with z floored at -137626. Example: z 9.0
		// gives no lift, z 0 gives 78.
		int ballAt = GameScreen.halfWidth
				+ MathUtil.toInt(MathUtil.mul(276 << 15, MathUtil.div(position2.x, 436469)));
		int highAt = MathUtil.toInt(MathUtil.mul((56 << 16), MathUtil.div(position2.y, 3 << 16)));
		int XAt = MathUtil.toInt(MathUtil.mul((78 << 16), MathUtil.div((9 << 16) - Math.max(position2.z, -137626), (9 << 16))));
		ballSprite.setAbsolutePosition(ballAt, groundLine - highAt - XAt);
		shadowSprite.setAbsolutePosition(ballAt, groundLine - XAt);
	}

	/**
	 * Keeps x within ±210042 and z at least -42599, and caps height at 180224 (2.75),
	 * prevPosition.y included so the next rebuilt y starts from the cap.
	 */
	public final void clampPosition() {
		if (position2.z < -42599)
			position2.z = -42599;
		if (position2.x < -210042)
			position2.x = -210042;
		else if (position2.x > 210042)
			position2.x = 210042;
		if (position2.y >= 180224) {
			prevPosition.y = 180224;
			position2.y = 180224;
		}
	}

	public final void bounceOnGround() {
		// Acts only once the ball is back at z -163840 (-2.5) and still moving down z: at height
		// 1.0 or more it is hidden, otherwise it rebounds with vz times -0.1 and vx times 0.8.
		if (position2.z <= -163840 && velocity.z < 0) {
			if (position2.y >= 65536) {
				setVisible(false);
			} else {
				if (SoundPlayer.isPlaying() == false) {
					SoundPlayer.playTrack(8);
				}
				velocity.z = MathUtil.mul(velocity.z, MathUtil.ratio(-10, 100));
				velocity.x = MathUtil.mul(velocity.x, MathUtil.ratio(80, 100));
				elapsed = 0;
				prevPosition.copyFrom(position2);
			}
		}
	}

	public final byte decideState() {
		// In replay, after the recorded pauseFrames the ball returns to savedPosition with
		// savedVelocity and the stored nextState.
		if (replaying) {
			if (elapsed < pauseFrames)
				return state;
			position2.copyFrom(savedPosition);
			prevPosition.copyFrom(savedPosition);
			elapsed = 0;
			stepAccum = 0;
			velocity.copyFrom(savedVelocity);
			acceleration.setZero();
			bounceSpeed = velocity.y;
			return nextState;
		}
		// Inside z ≤ 2.0, y ≤ 212992 (3.25) and |x| ≤ 242810 the result is a kick on a line or
		// state 2; outside it is state 4.
		int t = MathUtil.toFixed(2);
		if (position2.z <= t && position2.y <= 212992
				&& position2.x >= -242810 && position2.x <= 242810) {
			// Height is tested before the sides, so a ball both high and wide counts as side 2.
			if (position2.y >= 180224) {
				nextState = kick((byte) 2);
				return nextState;
			}
			if (position2.x <= -210042) {
				nextState = kick((byte) 0);
				return nextState;
			}
			if (position2.x >= 210042) {
				nextState = kick((byte) 1);
				return nextState;
			}
			prevPosition.x = position2.x;
			prevPosition.z = position2.z;
			// Position uses acceleration·t² and GRAVITY·t², so their derivatives 2·a·t and
			// bounceSpeed + 2·g·t give the velocity at this instant.
			velocity.add(acceleration.times(MathUtil.mul(elapsed, t)));
			velocity.y = bounceSpeed + MathUtil.mul(GRAVITY, MathUtil.mul(stepAccum, t));
			savedVelocity.copyFrom(velocity);
			acceleration.setZero();
			// pauseFrames and savedVelocity record this switch for a replay.
			pauseFrames = elapsed;
			elapsed = 0;
			nextState = 2;
			landed = true;
			return 2;
		}
		prevPosition.x = position2.x;
		prevPosition.z = position2.z;
		velocity.add(acceleration.times(MathUtil.mul(elapsed, t)));
		velocity.y = bounceSpeed + MathUtil.mul(GRAVITY, MathUtil.mul(stepAccum, t));
		savedVelocity.copyFrom(velocity);
		acceleration.setZero();
		pauseFrames = elapsed;
		elapsed = 0;
		nextState = 4;
		return 4;
	}

	/**
	 * Only the replay record is copied: last nextState, switch time, velocity and position.
	 */
	public final void saveState(SaveState saved) {
		saved.ballState = nextState;
		saved.ballTime = pauseFrames;
		saved.ballVelocity.copyFrom(savedVelocity);
		saved.ballPosition.copyFrom(savedPosition);
	}

	public final void restoreState(SaveState res) {
		nextState = res.ballState;
		pauseFrames = res.ballTime;
		savedVelocity.copyFrom(res.ballVelocity);
		savedPosition.copyFrom(res.ballPosition);
	}

	/**
	 * Both sprites load from a resource base name with .dat appended.
	 */
	public static final void loadSprites() {
		String anim = "/ball";
		ballSprite = new AnimatedSprite(new StringBuffer().append(anim).append(".dat").toString(), anim);
		anim = "/shadow";
		shadowSprite = new AnimatedSprite(new StringBuffer().append(anim).append(".dat").toString(), anim);
	}

	public static final void setClock(MatchScreen now) {
		clock = now;
	}

}

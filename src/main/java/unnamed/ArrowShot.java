/*
 * Runs a four-step aiming sequence in which each step swings one value back and forth until
 * advancePhase is called. reset() hides the children, shows the arrow and starts phase 1. Each
 * advancePhase() stores the current angle in aim as direction, height, curve or power, then sets
 * the next step's range, screen span and markers. update(delta) moves angle within the current
 * range and maps it onto the arrow, the ball, the curve markers or the power level. angle, phase
 * and the ranges are shared between update and advancePhase under lock, while randomVelocity
 * builds a ShotParams from the same ranges without any swinging.
 */
package unnamed;

import screens.GameMIDlet;

public final class ArrowShot extends ActorGroup {
    private final int startX;
    private final int endX;
    private final int baseY;
    private final int floorY;
    private final int powerLabelY;
    private final int levelOffset;
    private final AnimatedSprite[] curveBalls;
    private final Widget arrow;
    private final Widget ball;
    private final ImageSprite powerBar;
    private final ImageSprite powerLevel;
    private final ShotParams aim;
    /**
     * 0 until reset; 1 to 4 are the direction, height, curve and power steps.
     */
    private byte phase;
    private byte hitMode;
    private final Vec3 matrix;
    private int angle;
    private int rangeMin;
    private int rangeMax;
    private int startPos;
    private int endPos;
    private int timer;
    private boolean reverse;
    private final int originY;
    private final ThreadLock lock;

    public ArrowShot(Widget owner, int bottomY, int height) {
        // A capacity of 12 matches the children added below: arrow, ball, eight curve markers,
        // power bar and power level.
        super(12);
        this.curveBalls = new AnimatedSprite[8];
        this.aim = new ShotParams();
        this.matrix = new Vec3();
        this.lock = new ThreadLock();
        this.originY = bottomY;
        setSize(GameScreen.screenWidth, height);
        if (GameMIDlet.isLowMemory()) {
            this.arrow = new ImageSprite("/arrow_3.png");
        } else {
            this.arrow = new AnimatedSprite("/arrow.dat", "/arrow");
        }
        this.arrow.setOffset(this.arrow.getWidth2() >> 1, this.arrow.getHeight2());
        this.arrow.setAbsolutePosition(GameScreen.halfWidth, owner.getY());
        add(this.arrow);
        this.startX = owner.getX() - this.arrow.getWidth2();
        this.endX = (this.startX + owner.getWidth2()) + (this.arrow.getWidth2() << 1);
        this.baseY = owner.getY() + owner.getHeight2();
        this.floorY = this.baseY - MathUtil.div(MathUtil.mul(263454, 56), 196608);
        if (GameMIDlet.isLowMemory()) {
            this.ball = new ImageSprite((ImageSprite) this.arrow);
        } else {
            this.ball = new AnimatedSprite((AnimatedSprite) this.arrow);
        }
        this.ball.setAnchor(16);
        this.ball.setOffset(this.ball.getWidth2(), this.ball.getHeight2() >> 1);
        this.ball.setAbsolutePosition(owner.getPosition());
        add(this.ball);
        AnimatedSprite animatedSprite = new AnimatedSprite("/curve.dat", "/ball");
        animatedSprite.setOffset(animatedSprite.getWidth2() >> 1, animatedSprite.getHeight2() >> 1);
        add(animatedSprite);
        this.curveBalls[7] = animatedSprite;
        // the other curve markers are copies of the last one
        for (int i = 7 - 1; i >= 0; i--) {
            AnimatedSprite copy = new AnimatedSprite(animatedSprite);
            this.curveBalls[i] = copy;
            copy.setOffset(copy.getWidth2() >> 1, copy.getHeight2() >> 1);
            add(copy);
        }
        this.powerBar = new ImageSprite("/control_power.png");
        this.powerBar.setPosition(GameScreen.screenWidth - this.powerBar.getWidth2(),
                this.originY - (this.powerBar.getHeight2() * 3 >> 1));
        add(this.powerBar);
        this.powerLabelY = this.powerBar.getY() + 11;
        this.levelOffset = MathUtil.toFixed(47);
        this.powerLevel = new ImageSprite("/control_power_level.png");
        this.powerLevel.alignOffset(10);
        add(this.powerLevel);
        setVisible(false);
    }

    public final void reset() {
        this.lock.acquire();
        setVisible(true);
        // The bound of 12 covers every child, so after reset only the arrow is visible.
        for (byte b = 0; b < 12; b = (byte) (b + 1))
            get(b).setVisible(false);
        this.phase = (byte) 1;
        this.rangeMin = -349177;
        this.rangeMax = 349177;
        this.startPos = this.startX;
        this.endPos = this.endX;
        resetSwing();
        this.arrow.setVisible(true);
        this.lock.release();
    }

    public final boolean advancePhase() {
        this.lock.acquire();
        // Cases 1 to 3 record the swung value and prepare the next step's range before the shared
        // tail advances phase; case 4 and hitMode 1 end the sequence by returning true with phase
        // unchanged.
        switch (this.phase) {
        case 1:
            this.aim.direction = this.angle;
            this.rangeMin = 0;
            this.rangeMax = 383385;
            this.startPos = this.baseY;
            this.endPos = this.floorY;
            this.ball.setVisible(true);
            break;

        case 2:
            this.aim.height = this.angle;
            // With hitMode 1, aiming stops after height and skips the curve and power steps.
            if (this.hitMode == 1) {
                this.lock.release();
                return true;
            }
            for (byte b = 0; b < 8; b = (byte) (b + 1)) {
                this.curveBalls[b].setVisible(true);
                this.curveBalls[b].setFrame(b);
            }
            this.rangeMin = -65536;
            this.rangeMax = 65536;
            break;

        case 3:
            this.aim.curve = this.angle;
            placeCurve();
            // Here rangeMin is greater than rangeMax, so in phase 4 the value runs from -707796
            // down towards -1592532 and the span rangeMax - rangeMin is negative.
            this.rangeMin = -707796;
            this.rangeMax = -1592532;
            this.powerBar.setVisible(true);
            this.powerLevel.setVisible(true);
            break;

        case 4:
            this.aim.power = this.angle;
            this.lock.release();
            return true;

        case 5:
            this.lock.release();
            return false;
        }
        resetSwing();
        // From phase 0 no case matches, so this tail alone moves the sequence to phase 1.
        this.phase = (byte) ((this.phase + 1) % 6);
        this.lock.release();
        // update acquires the lock itself, so it is called only after the release; update(0)
        // positions the elements for the new phase straight away.
        update(0);
        return false;
    }

    private final void resetSwing() {
        this.timer = 0;
        this.reverse = MathUtil.nextInt(100) < 50;
        this.angle = this.rangeMin + MathUtil.mul(MathUtil.random(), this.rangeMax - this.rangeMin);
    }

    public final ShotParams randomVelocity() {
        ShotParams params = new ShotParams();
        int hMin = -349177, hMax = 349177;
        int sMin = 0, sMax = 383385;
        int bMin = -707796, bMax = -1592532;
        int dMin = -65536, dMax = 65536;
        ShotParams amplitude = new ShotParams();
        int s = MathUtil.toFixed(2);
        // Direction, height and curve each add two random samples from their step's range and
        // halve the sum, and direction and height are then scaled by a constant; power is a single
        // sample from its range.
        amplitude.direction = hMin + MathUtil.mul(MathUtil.random(), hMax - hMin);
        params.direction = hMin + MathUtil.mul(MathUtil.random(), hMax - hMin);
        params.direction = MathUtil.div(MathUtil.mul(60293, params.direction + amplitude.direction), s);
        amplitude.height = sMin + MathUtil.mul(MathUtil.random(), sMax - sMin);
        params.height = sMin + MathUtil.mul(MathUtil.random(), sMax - sMin);
        params.height = MathUtil.div(MathUtil.mul(57016, params.height + amplitude.height), s);
        amplitude.curve = dMin + MathUtil.mul(MathUtil.random(), dMax - dMin);
        params.curve = dMin + MathUtil.mul(MathUtil.random(), dMax - dMin);
        params.curve = MathUtil.div(params.curve + amplitude.curve, MathUtil.toFixed(2));
        params.power = bMin + MathUtil.mul(MathUtil.random(), bMax - bMin);
        return params;
    }

    @Override
    public final void update(int delta) {
        super.update(delta);
        int dt = MathUtil.ratio(delta, 1000);
        switch (this.phase) {
        case 1:
        case 2:
        case 3:
            this.lock.acquire();
            this.timer += dt;
            // When reverse is set the value climbs from rangeMin, otherwise it falls from
            // rangeMax; reaching the far end flips the direction and restarts timer, so one sweep
            // lasts until timer reaches 34865.
            if (this.reverse) {
                this.angle = this.rangeMin + MathUtil.div(MathUtil.mul(this.timer, this.rangeMax - this.rangeMin), 34865);
                if (this.angle >= this.rangeMax) {
                    this.reverse = !this.reverse;
                    this.timer = 0;
                }
            } else {
                this.angle = this.rangeMax - MathUtil.div(MathUtil.mul(this.timer, this.rangeMax - this.rangeMin), 34865);
                if (this.angle <= this.rangeMin) {
                    this.reverse = !this.reverse;
                    this.timer = 0;
                }
            }
            this.angle = MathUtil.clamp(this.angle, this.rangeMin, this.rangeMax);
            if (this.phase == 3)
                placeCurve();
            this.lock.release();
            break;

        case 4:
            this.lock.acquire();
            // Power does not bounce: timer wraps at 34865, so the value restarts from rangeMin on
            // each sweep.
            this.timer = (this.timer + dt) % 34865;
            this.angle = this.rangeMin + MathUtil.div(MathUtil.mul(this.timer, this.rangeMax - this.rangeMin), 34865);
            this.lock.release();
            break;

        default:
            return;
        }
        // range is the screen span of the current step, and the offset angle * range / (rangeMax -
        // rangeMin) maps the swing onto it.
        int range = MathUtil.toFixed(this.endPos - this.startPos);
        switch (this.phase) {
        case 1:
            // The arrow is centred between startPos and endPos; with a range of ±349177, an angle
            // of 349177 adds half of range and reaches endPos, while -349177 reaches startPos.
            this.arrow.setAbsolutePosition((this.startPos + this.endPos >> 1)
                    + MathUtil.toInt(MathUtil.div(MathUtil.mul(this.angle, range), this.rangeMax - this.rangeMin)), this.arrow.getAbsoluteY());
            break;

        case 2:
            // The ball sits at baseY for an angle of 0 and reaches floorY at rangeMax.
            this.ball.setAbsolutePosition(this.ball.getAbsoluteX(),
                    this.startPos + MathUtil.toInt(MathUtil.div(MathUtil.mul(this.angle, range), this.rangeMax - this.rangeMin)));
            break;

        case 4:
            // -884736 equals rangeMax - rangeMin for this step, so an angle of -707796 puts the
            // level levelOffset (47) further down than powerLabelY, and an angle of -1592532 puts
            // it exactly at powerLabelY.
            this.powerLevel.setAbsolutePosition(
                    GameScreen.screenWidth,
                    this.powerLabelY + MathUtil.toInt(MathUtil.div(MathUtil.mul(-1592532 - this.angle, this.levelOffset), -884736)));
            break;
        }
    }

    public final void placeCurve() {
        Vec3 normal = new Vec3(0, 65536, 0);
        Vec3 offset = new Vec3();
        Vec3 center = new Vec3();
        // The direction vector comes from the stored aim direction, while the current angle (the
        // curve value) sets the bend.
        this.matrix.set(-this.aim.direction, 0, 589824);
        this.matrix.normalize();
        for (byte b = 0; b < 8; b = (byte) (b + 1)) {
            // Marker b sits at step b + 1; its centre moves forward linearly with position and
            // sideways, perpendicular to the direction, by bend times position cubed, so outer
            // markers bend more. The x and z values are then scaled onto the screen around
            // halfWidth and originY.
            int position = MathUtil.mul(MathUtil.toFixed(b + 1), 4718);
            int bend = MathUtil.mul(MathUtil.mul(-1592532, this.angle), 22937);
            offset.copyFrom(this.matrix.cross(normal).times(MathUtil.mul(bend, position)));
            center.copyFrom(this.matrix.times(MathUtil.mul(-707796, position)).plus(offset.times(MathUtil.mul(position, position))));
            this.curveBalls[b].setAbsolutePosition(
                    GameScreen.halfWidth + MathUtil.toInt(MathUtil.div(MathUtil.mul(center.x, 9043968), 436469)),
                    this.originY + MathUtil.toInt(MathUtil.div(MathUtil.mul(center.z, 5111808), 589824)));
        }
    }

    public final void setHitMode(byte hitMode) {
        this.hitMode = hitMode;
    }

    public byte getPhase() {
        return this.phase;
    }

    public final ShotParams getAim() {
        return this.aim;
    }

    @Override
    public final boolean contains(int x, int y) {
        // contains reports true only while phase is neither 0 nor 5.
        return (this.phase != 5) && (this.phase != 0) && this.bounds.contains(x, y);
    }

    public final int getArrowY() {
        return this.arrow.getY();
    }
}

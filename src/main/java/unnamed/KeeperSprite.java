/*
 * Animates a goalkeeper sprite's dive as 16.16 fixed-point motion, then maps it onto screen pixels
 * around a base point taken from the goal widget. steer turns a shot input into a pose, stored in
 * state, and a launch velocity, and plays a wind-up sequence. When the listener fires with arg 1
 * or 2, onAction picks the first motion phase, stored in nextState. update then advances that
 * phase each tick through moveBy or the ground-slide formula, and changeState runs the entry steps
 * of each new phase on apex, landing or slide end. computeReach describes the reach area for the
 * current type and facing, and reset puts everything back at the base point.
 */
package unnamed;

//------------------------------------------------------------------------------
//
// KEEPER SPRITE
//
//------------------------------------------------------------------------------
public final class KeeperSprite
extends PlayerSprite
implements ActionListener
{
    //--------------------------------------------------------------------------
    // Public constants (16.16 fixed point directions)
    //--------------------------------------------------------------------------
    public static final Vec3 DIR_UP         = new Vec3(0, 65536, 0); // 0, 1.f
    public static final Vec3 DIR_RIGHT      = new Vec3(65536, 0, 0); // 1.f, 0
    /**
     * The four mixed directions reuse the same two components, 32768 and 54318, swapped and
     * negated; all of them lie in the z = 0 plane.
     */
    public static final Vec3 DIR_DOWN_RIGHT = new Vec3(32768, 54318, 0);
    public static final Vec3 DIR_DOWN_LEFT  = new Vec3(54318, -32768, 0);
    public static final Vec3 DIR_UP_LEFT    = new Vec3(-32768, 54318, 0);
    public static final Vec3 DIR_UP_RIGHT   = new Vec3(54318, 32768, 0);
    
    public static final Vec3 DIAG_PLUS  = new Vec3(22016, 22016, 0);
    public static final Vec3 DIAG_MIXED = new Vec3(22016, -22016, 0);
    public static final Vec3 DIAG_NEG   = new Vec3(-22016, 22016, 0);
    
    public static final Vec3 PRIMARY_DIAG   = DIAG_PLUS;
    /**
     * SECONDARY_DIAG is the same object as DIR_UP_RIGHT, and computeReach uses it as the
     * non-mirrored first direction for type 6.
     */
    public static final Vec3 SECONDARY_DIAG = DIR_UP_RIGHT;
    
    /**
     * computeReach uses DIR_SPLIT_A as the non-mirrored second direction and DIR_SPLIT_B as the
     * mirrored first direction for type 6.
     */
    public static final Vec3 DIR_SPLIT_A = new Vec3(32768, -54318, 0);
    public static final Vec3 DIR_SPLIT_B = new Vec3(-54318, 32768, 0);
    
    /**
     * These names are aliases of other constants; computeReach selects directions through them for
     * types 6, 7 and 11.
     */
    public static final Vec3 DIR_ALT = DIR_DOWN_RIGHT;
    public static final Vec3 DIR_ALT2 = DIR_RIGHT;
    public static final Vec3 DIR_REVERSE = new Vec3(0, -65536, 0); // 0, -1.f
    public static final Vec3 DIR_ORIGIN_LEFT = new Vec3(-65536, 0, 0); // -1.f, 0
    /**
     * DIR_FULL_RIGHT holds DIR_UP, (0, 1). So the mirrored pair for types 7 and 11 is (-1, 0) and
     * (0, 1), and the non-mirrored pair is DIR_ALT2 = (1, 0) with DIR_REVERSE = (0, -1).
     */
    public static final Vec3 DIR_FULL_RIGHT = DIR_UP;
    
    //--------------------------------------------------------------------------
    // Private constants
    //--------------------------------------------------------------------------
    private static final int IMPULSE0 = 108134; // 1.65f
    /**
     * 124518 / 65536 is about 1.9, used as the reach height for types 0 to 3.
     */
    private static final int IMPULSE1 = 124518; // 1.9f
    /**
     * IMPULSE4 is the reach height for types 4 and 8 to 10; types 5, 6, 7 and 11 use 172222, about
     * 2.63. IMPULSE0 is the maxTime for types 0, 1, 3, 4 and 8 to 10, while the others use 65536,
     * that is 1.0.
     */
    private static final int IMPULSE4 = 104857; // 1.6f
    
    /**
     * Acts as a constant deceleration in the ground slide, phase 7. update applies it against the
     * sign of velocity.x, and changeState derives travelLimit as |velocity.x / PASSTHRU_SPEED|,
     * the time at which the slide speed reaches zero.
     */
    private static final int PASSTHRU_SPEED = -294806; // about -4.5f
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private byte state, nextState;
    /**
     * Set by steer outside replays, or by setReversed. When true, a wide shot becomes pose 8.
     * state holds the pose, 3 to 8 or -1 after reset, and is also the sequence id onAction plays;
     * nextState is the phase update switches on, with 0 meaning idle.
     */
    private boolean reversed;
    
    /**
     * Slide duration in fixed-point seconds, set when phase 7 starts; update clamps elapsed2 to
     * it.
     */
    private int travelLimit;
    private final ReachBox reach = new ReachBox();
    /**
     * Offset from the base point in 16.16 world units, with x sideways and y as height; moveBy
     * keeps y at 0 or above.
     */
    private final Vec3 pos = new Vec3();
    /**
     * Start of the current arc or slide; only its x is read, by moveBy and by the slide formula.
     */
    private final Vec3 origin = new Vec3();
    /**
     * x is the horizontal speed; y is the launch speed of the current arc, not the vertical speed
     * at this moment.
     */
    private final Vec3 velocity = new Vec3();
    /**
     * Holds the current vertical speed written by moveBy. Phases 1, 3 and 5 end once it drops to 0
     * or below, which is the apex.
     */
    private int timer;
    /**
     * Fixed-point seconds since the current arc began; zeroed by reset and by each bounce.
     */
    private int elapsed2;
    
    /**
     * Pixel anchor: horizontally at the middle of the goal's width2 and 8 pixels past its height2
     * extent.
     */
    private final int baseX, baseY;
    
    private byte aggression;
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    private KeeperSprite(Widget goal, int type)
    {
        // This constructor passes no palette, so the images keep their own colours.
        super("/keepers/", "/keepers/", type);
        
        baseX = goal.getX() + (goal.getWidth2() >> 1);
        baseY = goal.getY() + goal.getHeight2() + 8;
        
        setOffset(size.x >> 1, size.y);
        setAbsolutePosition(baseX, baseY);
        
        // Registers this sprite as its own ActionListener, so its events reach onAction.
        setListener(this, 0);
    }
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    private KeeperSprite(Widget goal, int type, ColorPair[] colors)
    {
        // Same base point as the other constructor, but the colour pairs go to PlayerSprite.
        super("/keepers/", "/keepers/", type, colors);
        
        baseX = goal.getX() + (goal.getWidth2() >> 1);
        baseY = goal.getY() + goal.getHeight2() + 8;
        
        setOffset(size.x >> 1, size.y);
        setAbsolutePosition(baseX, baseY);
        
        setListener(this, 0);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final KeeperSprite create(Widget goal, int type)
    {
        // Types 0 to 3 skip the palette lookup. Every other type uses the palette constructor,
        // including types palette does not list, for which palette returns null.
        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                // Cheaper creation.
                return new KeeperSprite(goal, type);
                
            default:
                // More Expensive creation.
                return new KeeperSprite(goal, type, palette(type));
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final ImageSprite createImage(int type)
    {
        // The file is picked by variantOf, so types 4 and 8 both load /keepers/0_0.png. Types
        // above 3 are rebuilt through ImageBuilder with their own palette.
        final String imageName = "/keepers/" + variantOf(type) + "_0.png";
        ImageSprite img;
        ImageBuilder builder = null;
        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                // Cheaper creation.
                img = new ImageSprite(imageName);
                break;
                
            default:
                // More Expensive creation.
                builder = new ImageBuilder(imageName);
                img = new ImageSprite(builder.buildImage(palette(type)));
                builder = null;
                break;
        }
        return img;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public static final byte variantOf(int type)
    {
        // Keeps the low two bits, mapping any type to 0 to 3; for example, 6 gives 2 and 11 gives
        // 3. Negative types also land in 0 to 3, because the mask is applied before the byte cast.
        return (byte)(type & 0x03);
    }
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private static final ColorPair[] palette(int type)
    {
        // Types without a palette use the image's own colours.
        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                return null;
                
            // Each call returns a new array. Types 4, 6, 8, 10 and 11 get two pairs, 5 and 9 get
            // four, and 7 gets six.
            case 8:
                return new ColorPair[] { 
                    new ColorPair(26367, 16711680),
                    new ColorPair(18096, 0),
                };
                
            case 4:
                return new ColorPair[] { 
                    new ColorPair(26367, 16777215),
                    new ColorPair(18096, 0),
                };
                
            case 6:
                return new ColorPair[] { 
                    new ColorPair(18943, 16711736),
                    new ColorPair(12455, 10944549),
                };
                
            case 10:
                return new ColorPair[] { 
                    new ColorPair(18943, 65313),
                    new ColorPair(12455, 42774),
                };
                
            case 11:
                return new ColorPair[] { 
                    new ColorPair(18943, 16734208),
                    new ColorPair(12455, 10959104),
                };
                
            case 5:
                return new ColorPair[] { 
                    new ColorPair(16773120, 16736256),
                    new ColorPair(15317504, 15283968),
                    new ColorPair(4594, 50930),
                    new ColorPair(3515, 39355),
                };
                
            case 9:
                return new ColorPair[] { 
                    new ColorPair(16773120, 50930),
                    new ColorPair(15317504, 39355),
                    new ColorPair(4594, 2435118),
                    new ColorPair(3515, 5725029),
                };
                
            case 7:
                return new ColorPair[] { 
                    new ColorPair(18943, 15794431),
                    new ColorPair(12455, 10354855),
                    new ColorPair(3882823, 10354855),
                    new ColorPair(2303274, 5918815),
                    new ColorPair(5725029, 15794431),
                    new ColorPair(3882823, 5898495),
                };
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final ReachBox computeReach()
    {
        // Picks two directions, a step count, a time bound and a height from the keeper type.
        // Types 2, 5, 6, 7 and 11 switch direction pairs when mirrored. Types 2, 7 and 11 use 6
        // steps mirrored and 4 otherwise, types 4 and 8 to 10 the reverse, and the rest 5. An
        // unlisted type leaves both directions null, maxTime and height at 0, and 5 steps.
        Vec3 firstDir = null, secondDir = null;
        int maxTime = 0, height = 0;
        
        // Transform 2 is the mirrored pose that steer sets whenever input.direction is negative.
        final boolean rev = (getTransform() == 2);
        
        byte nSteps = 5;
        switch (type)
        {
            // Types 0, 1 and 3 share one reach: up and right, IMPULSE0 time and IMPULSE1 height,
            // whatever the facing.
            case 0:
            case 1:
                firstDir = DIR_UP;
                secondDir = DIR_RIGHT;
                maxTime = IMPULSE0;
                height = IMPULSE1;
                break;
            
            case 2:
                if (rev) 
                {
                    firstDir = DIR_UP_LEFT;
                    secondDir = DIR_UP_RIGHT;
                    nSteps = 6;
                }
                else 
                {
                    firstDir = DIR_DOWN_RIGHT;
                    secondDir = DIR_DOWN_LEFT;
                    nSteps = 4;
                }
                maxTime = 65536;
                height = IMPULSE1;
                break;
            
            case 3:
                firstDir = DIR_UP;
                secondDir = DIR_RIGHT;
                maxTime = IMPULSE0;
                height = IMPULSE1;
                break;
            
            case 4:
                if (rev) nSteps = 4;
                else nSteps = 6; 
                firstDir = DIR_UP;
                secondDir = DIR_RIGHT;
                maxTime = IMPULSE0;
                height = IMPULSE4;
                break;
            
            case 5:
                if (rev) {
                    firstDir = DIR_UP_LEFT;
                    secondDir = DIR_UP_RIGHT;
                } else {
                    firstDir = DIR_DOWN_RIGHT;
                    secondDir = DIR_DOWN_LEFT;
                }
                maxTime = 65536;
                height = 172222;
                break;
            
            case 6:
                if (rev) {
                    firstDir = DIR_SPLIT_B;
                    secondDir = DIR_ALT;
                } else {
                    firstDir = SECONDARY_DIAG;
                    secondDir = DIR_SPLIT_A;
                }
                maxTime = 65536;
                height = 172222;
                break;
            
            case 7:
            case 11:
                if (rev) {
                    firstDir = DIR_ORIGIN_LEFT;
                    secondDir = DIR_FULL_RIGHT;
                    nSteps = 6;
                } else {
                    firstDir = DIR_ALT2;
                    secondDir = DIR_REVERSE;
                    nSteps = 4;
                }
                maxTime = 65536;
                height = 172222;
                break;
            
            case 8:
            case 9:
            case 10:
                if (rev) nSteps = 4;
                else nSteps = 6;
                firstDir = DIR_UP;
                secondDir = DIR_RIGHT;
                maxTime = IMPULSE0;
                height = IMPULSE4;
                break;
            
            default:
                break;
        }
        // The box is filled from the keeper's current pos, so a call mid-dive gives a different
        // box than a call at rest.
        reach.init(pos, nSteps, firstDir, secondDir, maxTime, height);
        
        // The same ReachBox object is returned every time, so a later call overwrites what an
        // earlier caller holds.
        return reach;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final boolean isReversed()
    {
        return reversed;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void steer(ShotParams input, ShotParams other, boolean replaying)
    {
        // With replaying true none of the random steps run, so the pose depends only on input,
        // other's sign test being skipped, and the current reversed flag. Outside replays, input
        // is damped in place, so the caller's ShotParams ends up holding the damped and possibly
        // flipped values.
        if (!replaying)
        {
            // This damps the live input to about 0.45 of its x (29491) and 0.27 of its y
            // (17694) before the aggression flip.
            input.direction = MathUtil.mul(input.direction, 29491);
            input.height = MathUtil.mul(input.height, 17694);
            
            // With a chance of "aggression" percent, turn towards the other side.
            if ((MathUtil.nextInt(100) < aggression) && (MathUtil.sign(input.direction) != MathUtil.sign(other.direction)))
            {
                input.direction *= -1;
            }
        }
        
        // Both values are 16.16 ratios: stickMag is |direction| / 157128 and removeFactor is
        // height / 103509. The narrow branch below therefore holds while |direction| is under
        // about 0.38 × 157128, which is 59707 raw.
        final int stickMag = Math.abs(MathUtil.div(input.direction, 157128));
        final int removeFactor = MathUtil.div(input.height, 103509);
        
        // The facing is set before the state, because computeReach later reads this transform to
        // choose mirrored paths.
        setAnchor((input.direction < 0) ? 2 : 0);
        
        // Narrow shot. Pose 4 gets no launch speed and onAction sends it straight into the ground
        // slide; pose 3 hops. The threshold 41943 (0.64) on removeFactor means a height of about
        // 66245 raw.
        if (stickMag < 24903)
        {
            if (removeFactor < 41943)
            {
                state = 4;
                computeVelocity(input.direction, 0);
            }
            else
            {
                state = 3;
                computeVelocity(input.direction, input.height);
            }
            
            // steer starts no motion itself; nextState keeps its value until onAction runs.
            setSequence(1);
        }
        else
        {
            // In a replay the previous or externally set value of reversed is kept. Otherwise it
            // can only become true when input and other point to opposite sides, and then with 60
            // percent chance.
            if (!replaying) reversed = ((other.direction > 0 && input.direction < 0) || (other.direction < 0 && input.direction > 0)) && (MathUtil.nextInt(100) < 60);
            if (reversed)
            {
                state = 8;
                // Pose 8 shrinks the dive to 24248/65536, about 0.37 of the direction, and
                // 54394/65536, about 0.83 of the height.
                computeVelocity(MathUtil.mul(input.direction, 24248), MathUtil.mul(input.height, 54394));
            }
            else
            {
                // A wide shot is split by removeFactor: under 22282 (0.34) it is pose 7, under
                // 43909 (0.67) pose 6, otherwise pose 5. Example: a height of 32768 gives
                // 32768/103509 = 0.317, about 20746 raw, so pose 7.
                if (removeFactor < 22282) 
                {
                    state = 7;
                }
                else if (removeFactor < 43909)
                {
                    state = 6;
                }
                else
                {
                    state = 5;
                }
                
                computeVelocity(input.direction, input.height);
            }
            
            setSequence(2);
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void onAction(int eventType, int arg)
    {
        // eventType is ignored. For arg 1 or 2 this plays the sequence whose id equals the pose,
        // then starts the motion. Poses 4, 7 and 8 go straight to the ground slide (phase 7);
        // every other pose rises into the arc (phase 1).
        switch (arg)
        {
            case 1:
            case 2:
                setSequence(state);
                switch (state)
                {
                    case 4:
                    case 7:
                    case 8:
                        changeState(7);
                        break;
                        
                    default:
                        changeState(1);
                        break;
                }
                break;
                
            default:
                break;
        }
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void reset()
    {
        // Returns to idle phase 0. With pos at zero, applyPosition places the sprite exactly at
        // baseX, baseY.
        elapsed2 = 0;
        setAnchor(0);
        setSequence(0);
        
        pos.setZero();
        origin.setZero();
        velocity.setZero();
        
        state = -1;
        nextState = 0;
        
        timer = 0;
        travelLimit = 0;
        
        applyPosition();
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void setAggression(int aggression)
    {
        // Percent chance, checked in steer, that live input is turned toward the side other points
        // to. The byte cast keeps only the low 8 bits, so values above 127 wrap to negative; for
        // example, 200 becomes -56.
        this.aggression = (byte) aggression;
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private final void changeState(int next)
    {
        // Runs the entry steps of phase next, reading the current pose to choose the animation,
        // then records next as the phase that update follows.
        switch (next)
        {
            // Phase 2 starts at the apex of the first arc and only advances one frame.
            case 2:
                nextFrame();
                break;
                
            case 3:
            case 5:
                // Bounce: keep half of the horizontal and 80% of the vertical speed.
                origin.x = pos.x;
                // Restarting from the current x with elapsed2 at 0 makes moveBy draw a new, lower
                // arc. Phases 2 and 4 call this case on landing, so pos.y is 0 here. Example: a
                // launch speed of 4.0 becomes 3.2.
                velocity.x = MathUtil.mul(velocity.x, 32768);
                velocity.y = MathUtil.mul(velocity.y, MathUtil.ratio(80, 100));
                elapsed2 = 0;
                if (state == 3) setSequence(12);
                else setSequence(9);
                break;
                 
            case 4:
            case 6:
                // Descent after a bounce's apex; only the animation changes.
                if (state == 3) setSequence(12);
                else setSequence(10);
                break;
                
            case 7:
                // The slide starts where the arc or stance left x and pins the keeper to the
                // ground. Example: velocity.x = 147403 (2.25) gives travelLimit = 32768, half a
                // second.
                origin.x = pos.x;
                pos.y = 0;
                origin.y = 0;
                travelLimit = Math.abs(MathUtil.div(velocity.x, PASSTHRU_SPEED));
                break;
                
            // End of the dive: pose 3 advances a frame, poses 4 and 8 keep their animation, and
            // the others switch to sequence 11. update has no case for phase 8, so motion stops
            // there until reset.
            case 8:
                if (state == 3)
                {
                    nextFrame();
                }
                else if ((state != 4) && (state != 8))
                {
                    setSequence(11);
                }
                break;
                
            default:
                break;
        }
        
        nextState = (byte)next;
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private final void computeVelocity(int strafe, int throttle)
    {
        // Launch speed that reaches the given height under gravity.
        velocity.y = MathUtil.sqrt(MathUtil.mul(MathUtil.mul(MathUtil.toFixed(-2), -642253), throttle));
        // Time of flight, with a lower bound.
        int flightTime = MathUtil.div(MathUtil.mul(MathUtil.toFixed(-2), velocity.y), -642253);
        // throttle acts as the apex height: velocity.y = sqrt(2·|g|·h), with g = -642253, the same
        // constant moveBy uses. Flight time is 2·v0/|g|, floored at 53149 (about 0.81), which also
        // keeps the division below off zero when throttle is 0. Example: a throttle of 1.0 gives
        // v0 ≈ 4.43 and a time of ≈ 0.90.
        if (flightTime < 53149) flightTime = 53149;
        // velocity.x spreads strafe over the flight, so the arc lands strafe units to the side.
        // With throttle 0 the time is the floor, so velocity.x = strafe / 0.81.
        velocity.x = MathUtil.div(strafe, flightTime);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void update(int gameDelta)
    {
        // The sprite steps by its own clock delta; gameDelta is not used.
        final int delta = clock.getDelta();
        // Each tick advances the current phase, then redraws at the new pos. Example: a 50 ms
        // delta becomes 3276, about 0.05 seconds.
        super.update(delta);
        
        // Milliseconds to fixed point seconds.
        final int delta2_16 = MathUtil.ratio(delta, 1000);
        
        // Pose 6 runs phases 1, 2, 3, 4 and then 8, one bounce. Poses 3 and 5 run phases 1 to 6
        // and then 8, two bounces, because phase 4 sends them on to 5.
        switch (nextState)
        {
            case 1:
                moveBy(delta2_16);
                if (timer <= 0)
                {
                    changeState(2);
                }
                break;
                
            case 2:
                moveBy(delta2_16);
                if (pos.y <= 0)
                {
                    switch (state)
                    {
                        case 3:
                        case 5:
                        case 6:
                            changeState(3);
                            break;
                            
                        case 4:
                        case 7:
                            changeState(7);
                            break;
                            
                        default:
                            break;
                    }
                }
                break;
                
            case 3:
            case 5:
                moveBy(delta2_16);
                if (timer <= 0)
                {
                    // Phase 3 goes on to 4, and phase 5 to 6, once the bounce passes its apex.
                    changeState(nextState + 1);
                }
                break;
                
            case 4:
                moveBy(delta2_16);
                if (pos.y <= 0)
                {
                    switch (state)
                    {
                        case 3:
                        case 5:
                            changeState(5);
                            break;
                            
                        case 6:
                            changeState(8);
                            break;
                            
                        default:
                            break;
                    }
                }
                break;
                
            case 6:
                moveBy(delta2_16);
                if (pos.y <= 0)
                {
                    changeState(8);
                }
                break;
                
            case 7:
            {
                // The slide is x = origin.x + v·t + a·t²/2, with a opposite in sign to v. Clamping
                // t to travelLimit holds x where the speed reaches zero instead of letting it
                // slide back. Example: v = 2.25 and t = 0.5 give 1.125 − 0.5625 = 0.5625.
                elapsed2 += delta2_16;
                if (elapsed2 > travelLimit)
                {
                    elapsed2 = travelLimit;
                }
                final int halfSquare = MathUtil.mul(MathUtil.mul(elapsed2, elapsed2), 32768);
                pos.x = origin.x + MathUtil.mul(velocity.x, elapsed2) + MathUtil.mul(velocity.x >= 0 ? PASSTHRU_SPEED : -PASSTHRU_SPEED, halfSquare);
                if (elapsed2 >= travelLimit) changeState(8);
                break;
            }
                
            default:
                break;
        }
        
        applyPosition();
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private final void moveBy(int delta)
    {
        // The delta parameter is reused below to hold g·t. Clamping y at 0 lets callers treat
        // pos.y <= 0 as landing.
        elapsed2 += delta;
        pos.x = origin.x + MathUtil.mul(velocity.x, elapsed2);
        
        delta = MathUtil.mul(-642253, elapsed2);
        timer = velocity.y + delta; // Current vertical speed: v0 + g*t
        
        pos.y = MathUtil.mul(velocity.y, elapsed2) + MathUtil.div(MathUtil.mul(delta, elapsed2), MathUtil.toFixed(2)); // Using distance = v0*t + 1/2*g*t^2
        if (pos.y < 0) pos.y = 0;
    }
    
    //--------------------------------------------------------------------------
    // Private operations
    //--------------------------------------------------------------------------
    private final void applyPosition()
    {
        // Maps world units to pixels. x scales by 9043968/436469, which is 138 pixels per about
        // 6.66 units. y scales by 56 pixels per 3 units and is subtracted, so a greater height
        // gives a smaller y. Example: pos.y = 196608 (3.0) draws 56 pixels above baseY.
        setAbsolutePosition(baseX + MathUtil.toInt(MathUtil.mul(9043968, MathUtil.div(pos.x, 436469))),
          baseY - MathUtil.toInt(MathUtil.mul(3670016, MathUtil.div(pos.y, 196608))));
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void setReversed(boolean reversed)
    {
        // Lets a replay restore the flag, which steer does not recompute while replaying.
        this.reversed = reversed;
    }
}

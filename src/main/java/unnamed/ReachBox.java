/*
 * Builds a fixed-point frame from two basis vectors. first and second are normalised, and third,
 * their normalised cross product, is the plane normal. Depending on op, applyOp places the anchors
 * pos and vel at offsets from origin along first and second. cost is chosen so that distance gives
 * the plane value of a point, which is zero at pos. reachable measures a target from vel: it fails
 * fast when the offset is longer than limit plus margin, and otherwise checks the scaled
 * projections on first and second against half of rangeA and half of rangeB plus margin.
 */
package unnamed;

public final class ReachBox {

    /**
     * Picked once when the class initialises and shared by every instance. It is the lowest margin
     * reachable accepts.
     */
    private static final int tolerance = MathUtil.randomRange(1, 100);

    public final Vec3 first = new Vec3();
    public final Vec3 second = new Vec3();
    public final Vec3 third = new Vec3();
    public final Vec3 pos = new Vec3();
    public final Vec3 vel = new Vec3();

    public int cost;
    public int limit;
    public int rangeB;
    public int rangeA;

    public final void init(Vec3 origin, byte op, Vec3 firstBasis, Vec3 secondBasis, int rangeB, int rangeA) {
        first.copyFrom(firstBasis);
        second.copyFrom(secondBasis);
        this.rangeB = rangeB;
        this.rangeA = rangeA;

        first.normalize();
        second.normalize();
        // The operands are in the order second × first. Swapping them would flip third and so the
        // sign of distance.
        third.copyFrom(second.cross(first));
        third.normalize();

        // limit needs rangeA and rangeB, so it is computed after they are stored. applyOp must run
        // before cost, because cost reads pos.
        computeLimit();
        applyOp(origin, op);
        // cost is −(third·pos), so distance(pos) is 0, and other points on the plane through pos
        // with normal third also give 0.
        cost = third.times(MathUtil.toFixed(-1)).dot(pos);
    }

    public final int distance(Vec3 point) {
        return MathUtil.mul(point.x, third.x)
                + MathUtil.mul(point.y, third.y)
                + MathUtil.mul(point.z, third.z)
                + cost;
    }

    public final boolean reachable(Vec3 target, int margin) {
        if (margin < tolerance) {
            margin = tolerance;
        }

        Vec3 offset = target.minus(vel);
        // Quick rejection: a target farther from vel than the scaled diagonal plus margin is never
        // reachable.
        if (offset.length() > limit + margin) {
            return false;
        }

        int firstProjection = first.dot(offset);
        Vec3 firstReach = first.times(MathUtil.div(firstProjection, MathUtil.mul(rangeA, rangeA)));
        int twoUnits = MathUtil.toFixed(2);

        return firstReach.length() < MathUtil.div(rangeA, twoUnits) + margin
                && second.times(MathUtil.div(second.dot(offset), MathUtil.mul(rangeB, rangeB))).length()
                < MathUtil.div(rangeB, twoUnits) + margin;
    }

    private final void applyOp(Vec3 origin, byte op) {
        Vec3 secondStep = second.times(rangeB);
        Vec3 firstStep = first.times(rangeA);

        // An op outside 0 to 8 leaves pos and vel at their previous values, which is the zero
        // vector on a new instance.
        switch (op) {
            case 0:
                vel.copyFrom(origin.plus(secondStep.times(32768)).minus(firstStep.times(32768)));
                pos.copyFrom(origin);
                break;
            case 1:
                vel.copyFrom(origin.minus(firstStep.times(32768)));
                pos.copyFrom(origin.minus(secondStep.times(32768)));
                break;
            case 2:
                vel.copyFrom(origin.minus(secondStep.times(32768)).minus(firstStep.times(32768)));
                pos.copyFrom(origin.minus(secondStep));
                break;
            case 3:
                vel.copyFrom(origin.minus(secondStep.times(32768)));
                pos.copyFrom(origin.minus(secondStep).plus(firstStep.times(32768)));
                break;
            case 4:
                vel.copyFrom(origin.minus(secondStep.times(32768)).plus(firstStep.times(32768)));
                pos.copyFrom(origin.minus(secondStep).plus(firstStep));
                break;
            case 5:
                vel.copyFrom(origin.plus(firstStep.times(32768)));
                pos.copyFrom(origin.minus(secondStep.times(32768)).plus(firstStep));
                break;
            case 6:
                vel.copyFrom(origin.plus(secondStep.times(32768)).plus(firstStep.times(32768)));
                pos.copyFrom(origin.plus(firstStep));
                break;
            case 7:
                vel.copyFrom(origin.plus(secondStep.times(32768)));
                pos.copyFrom(origin.plus(firstStep.times(32768)));
                break;
            case 8:
                vel.copyFrom(origin);
                pos.copyFrom(origin.minus(secondStep.times(32768)).plus(firstStep.times(32768)));
                break;
            default:
                break;
        }
    }

    private final void computeLimit() {
        // Pythagoras on the two ranges. For fixed-point sides representing 3 and 4, the square
        // root represents 5, and that root is then scaled by 32768 through mul.
        int fixedLimit = MathUtil.mul(rangeB, rangeB) + MathUtil.mul(rangeA, rangeA);
        limit = MathUtil.mul(MathUtil.sqrt(fixedLimit), 32768);
    }
}

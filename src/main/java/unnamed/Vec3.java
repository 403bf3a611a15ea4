/*
 * A mutable three-component vector of 16.16 fixed-point ints, with products and quotients done
 * through MathUtil. Methods that return a Vec3 hand out a slot from a static ring of 32
 * preallocated vectors instead of allocating. Such a result stays valid only until 32 more pool
 * results have been produced, so a caller that keeps one must copy it. Methods returning void
 * change this vector in place.
 */
package unnamed;

//------------------------------------------------------------------------------
//
// VEC3
//
//------------------------------------------------------------------------------
public final class Vec3
{
    //--------------------------------------------------------------------------
    // Private constants
    //--------------------------------------------------------------------------
    // Ring of temporaries returned by the non-mutating operations.
    private static final Vec3[] POOL = new Vec3[32];
    
    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------
    private static int hashCode;
    
    /**
     * Fills all 32 slots at class load. The static hashCode field, a plain index unrelated to
     * Object.hashCode, then walks them, shared by every Vec3 and every thread with no locking.
     */
    static
    {
        for (int i = 0; i < POOL.length; ++i) POOL[i] = new Vec3();
    }
    //--------------------------------------------------------------------------
    // Public fields
    //--------------------------------------------------------------------------
    public int x, y, z;
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    public Vec3() { }
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    public Vec3(Vec3 other) { this(other.x, other.y, other.z); }
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    public Vec3(int x, int y, int z) { set(x, y, z); }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void setZero() { set(0, 0, 0); }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void setXY(int xAsFloat, int yAsFloat) { set(xAsFloat, yAsFloat, 0); }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void set(int xAsFloat, int yAsFloat, int zAsFloat)
    {
        // The values are stored as given, already in 16.16; no float conversion happens.
        x = xAsFloat;
        y = yAsFloat;
        z = zAsFloat;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void copyFrom(Vec3 vector) { set(vector.x, vector.y, vector.z); }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final Vec3 minus(Vec3 v)
    {
        // Example: (3.0, 1.0, 0) minus (1.0, 1.0, 0) fills the current slot with (2.0, 0, 0). The
        // index then moves on, wrapping from 31 to 0 through the mask.
        Vec3 a = POOL[hashCode];
        a.set(x - v.x, y - v.y, z - v.z); 
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final Vec3 plus(Vec3 v)
    {
        Vec3 a = POOL[hashCode];
        a.set(x + v.x, y + v.y, z + v.z); 
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a; 
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public Vec3 dividedBy(int divisor)
    {
        // Example: (6.0, 3.0, 0) divided by 3.0 gives (2.0, 1.0, 0) in the current slot.
        Vec3 a = POOL[hashCode];
        // Each component is divided by divisor. A divisor of zero returns an unchanged copy instead.
        if (divisor != 0)
        {
            a.set(MathUtil.div(x, divisor), MathUtil.div(y, divisor), MathUtil.div(z, divisor));
        }
        else
        {
            a.set(x, y, z);
        }
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a; 
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final Vec3 times(int factor)
    {
        Vec3 a = POOL[hashCode];
        // Each component is multiplied by factor in 16.16.
        a.set(MathUtil.mul(x, factor), MathUtil.mul(y, factor), MathUtil.mul(z, factor));
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void subtract(Vec3 v)
    {
        // Unlike minus and plus, this and add change this vector and take no pool slot.
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void add(Vec3 v)
    {
        x += v.x;
        y += v.y;
        z += v.z;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void scale(int t)
    {
        x = MathUtil.mul(x, t);
        y = MathUtil.mul(y, t);
        z = MathUtil.mul(z, t);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final int length()
    {
        // The sum of squares must fit the int range of 16.16, below 32768.0. Example: (3.0, 4.0,
        // 0) gives 25.0, then 5.0.
        return MathUtil.sqrt(MathUtil.mul(x, x) + MathUtil.mul(y, y) + MathUtil.mul(z, z));
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final Vec3 unit()
    {
        // Uses two pool slots: dividedBy fills one, and the copy goes into the next. A zero vector
        // has length 0, which dividedBy treats as no division, so the result stays zero. Example:
        // (3.0, 4.0, 0) becomes (0.6, 0.8, 0).
        Vec3 a = POOL[hashCode];
        a.copyFrom(dividedBy(length()));
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final Vec3 cross(Vec3 v)
    {
        Vec3 a = POOL[hashCode];
        // Each product is rounded by MathUtil.mul. Example: (1.0, 0, 0) × (0, 1.0, 0) gives (0, 0,
        // 1.0).
        a.set(MathUtil.mul(y, v.z) - MathUtil.mul(z, v.y),
              MathUtil.mul(z, v.x) - MathUtil.mul(x, v.z),
              MathUtil.mul(x, v.y) - MathUtil.mul(y, v.x));
        ++hashCode; 
        hashCode &= 31; // Wrap around the pool.
        return a;
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final int dot(Vec3 v)
    {
        // Returns a 16.16 scalar and takes no pool slot.
        return MathUtil.mul(x, v.x) + MathUtil.mul(y, v.y) + MathUtil.mul(z, v.z);
    }
    
    //--------------------------------------------------------------------------
    // Public operations
    //--------------------------------------------------------------------------
    public final void normalize()
    {
        // Uses two pool slots through unit before copying the result into this vector.
        copyFrom(unit());
    }
}

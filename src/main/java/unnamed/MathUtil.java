package unnamed;

import java.util.Random;

// Fixed-point (16.16: 65536 = 1.0) arithmetic and random numbers.
public final class MathUtil {
	private static final Random random = new Random ();
	public static int toFixed (int n) {
		return n << 16;
	}
	public static int toInt (int f) {
		// Arithmetic shift rounds down: toInt(-32768), which is -0.5, gives -1.
		return f >> 16;
	}
	public static int mul (int a, int b) {
		// The long product avoids overflow: mul(131072, 196608), 2.0 times 3.0, gives 393216,
		// which is 6.0.
		return (int) (((long) a * b) >> 16);
	}
	public static int div (int a, int b) {
		// A b of 0 throws ArithmeticException.
		return (int) (((long) a << 16) / b);
	}
	// num / den as a fixed-point value: ratio (140, 100) is 1.4
	public static int ratio (int num, int den) {
		return div (num, den);
	}
	public static int sqrt (int f) {
		if (f <= 0)
			return 0;
		// Scaling by 65536 keeps the result in fixed point: sqrt(262144), which is 4.0, gives
		// 131072, which is 2.0.
		return (int) Math.sqrt ((double) f * 65536);
	}
	// fixed-point value in [0, 1.0)
	public static int random () {
		return random.nextInt (65536);
	}
	// int in [0, n); 0 when n <= 0
	public static int nextInt (int n) {
		return n > 0 ? random.nextInt (n) : 0;
	}
	// int in [lo, hi]
	public static int randomRange (int lo, int hi) {
		// When hi is below lo this yields lo.
		return lo + nextInt (hi - lo + 1);
	}
	public static int sign (int v) {
		return v > 0 ? 1 : v < 0 ? -1 : 0;
	}
	public static int min (int a, int b) {
		return a < b ? a : b;
	}
	public static int max (int a, int b) {
		return a > b ? a : b;
	}
	public static int clamp (int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}
}

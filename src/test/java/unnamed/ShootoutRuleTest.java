package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootoutRuleTest {
	// best of five kicks each, then sudden death: always decided, never a draw
	@Test
	public void randomShootoutIsAlwaysDecided() {
		final short[] scores = new short[2];
		// Two thousand random shootouts are run; the winner index is 0 or 1.
		for (int i = 0; i < 2000; i++) {
			final byte winner = MatchScreen.simulateShootout(scores);
			assertNotEquals(scores[0], scores[1]);
			assertTrue(scores[winner] > scores[1 - winner]);
			final int lead = scores[winner] - scores[1 - winner];
			// a lead of more than one goal only comes out of the first five kicks each
			if (lead > 1)
				assertTrue(scores[winner] <= 5);
			// past five goals it is sudden death, won by a single goal
			if (scores[winner] > 5)
				assertEquals(1, lead);
		}
	}
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The friendly match's jobs in the order a player meets them: picks, a kick, its replay, the pause menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyMatchTest {
	/**
	 * The tests run in name order and share this match, each carrying on from the game state the
	 * previous one left; a test run alone fails.
	 */
	private static MatchScreen match;

	@BeforeClass
	public static void startGame() {
		toMainMenu();
	}

	@Test
	public void a_picksBuildTheMatch() throws Exception {
		key(FIRE);
		waitScreen(5, 5000);
		key(FIRE);
		waitScreen(24, 5000);
		final CellPickScreen pick = (CellPickScreen) screen();
		// Entry 2 of the pick screen shows the current shooter.
		final Widget first = pick.get(2);
		key(RIGHT);
		// the next shooter's picture and name
		assertNotEquals(first, pick.get(2));
		// 150 ms from key() plus 300 ms here covers the pick screen's 333 ms key interval.
		sleep(300);
		key(FIRE);
		sleep(300);
		key(FIRE);
		sleep(300);
		// the other side's shooter skips the one taken: 0, then 2
		key(RIGHT);
		sleep(300);
		key(FIRE);
		sleep(300);
		key(FIRE);
		// The long wait allows for loading on a busy machine.
		waitScreen(8, 120000);
		match = (MatchScreen) screen();
		assertEquals(2, match.getMatchType());
		final SaveState sides = new SaveState();
		match.saveState(sides);
		// The kicking side moved right from 0 to 1; the other side's right skipped the taken 1 and
		// landed on 2.
		assertEquals(1, sides.kickingSide);
		assertEquals(2, sides.otherSide);
	}

	@Test
	public void b_kickWideOfThePostIsMissedAndCounted() throws Exception {
		key(FIRE);
		waitState(match, 4, 60000);
		final WidgetGroup display = (WidgetGroup) match.get(0);
		final ArrowShot arrow = (ArrowShot) find(display, ArrowShot.class);
		final Ball ball = (Ball) find(display, Ball.class);
		key(FIRE);
		// the arrow stopped at its left end, past the post
		arrow.getAim().direction = -349177;
		key(FIRE);
		key(FIRE);
		arrow.getAim().curve = 0;
		key(FIRE);
		waitState(match, 8, 60000);
		sleep(200);
		assertEquals(4, ball.getNextState());
		// the view glides back up over the ball's flight, in ms, and stops on its mark
		assertTrue((Integer) field(match, "scrollDuration") < 2000);
		final long end = System.currentTimeMillis() + 10000;
		while ((Byte) field(match, "scrollMode") != 0 && System.currentTimeMillis() < end)
			sleep(20);
		// The view never rests below 0; a positive aimScrollY is clamped to 0.
		assertEquals(Math.min(0, (Short) field(match, "aimScrollY")), display.getY());
		final short[] scores = new short[2];
		match.copyScores(scores);
		assertEquals(0, scores[0] + scores[1]);
		// the board marks the first kick as missed: the miss reveal (4), then the miss mark (2)
		final SlotBoard board = (SlotBoard) find(match, SlotBoard.class);
		final AnimatedSprite mark = (AnimatedSprite) ((WidgetGroup) find(board, ActorGroup.class)).get(0);
		// Either sequence can be showing, depending on whether the reveal has finished within the
		// 200 ms wait.
		assertTrue(mark.getSequence() == 4 || mark.getSequence() == 2);
	}

	@Test
	public void c_replayChangesSpeedPausesAndRestarts() throws Exception {
		waitState(match, 10, 60000);
		// The field is static, so it is read through the class.
		final AnimatedSprite speed = (AnimatedSprite) field(MatchScreen.class, "replayAnim");
		key('1');
		key('1');
		assertEquals(2, speed.getSequence());
		key('3');
		assertEquals(1, speed.getSequence());
		key('2');
		assertEquals(3, speed.getSequence());
		sleep(200);
		// Sequence 3 is the paused speed, so the frame delta is 0.
		assertEquals(0, match.getDelta());
		key('2');
		assertEquals(1, speed.getSequence());
		key('4');
		assertEquals(10, state(match));
	}

	@Test
	public void d_pauseMenuContinuesAndQuits() throws Exception {
		key(RIGHT_SOFT);
		waitScreen(16, 5000);
		// The state is recorded so the test can show that pausing and continuing leave it
		// unchanged.
		final int state = state(match);
		// sound off, then continue: the setting is saved to record 1
		key(DOWN);
		key(FIRE);
		key(UP);
		key(FIRE);
		waitScreen(8, 5000);
		assertSame(match, screen());
		assertEquals(state, state(match));
		final RecordStore rs = RecordStore.openRecordStore("N", false);
		// Record 1 holds muted (1) and vibration enabled (1).
		assertArrayEquals(new byte[] { 1, 1 }, rs.getRecord(1));
		rs.closeRecordStore();
		key(RIGHT_SOFT);
		waitScreen(16, 5000);
		// main menu: asked, no
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitScreen(17, 5000);
		key(FIRE);
		waitScreen(16, 5000);
		// exit: asked, no
		key(DOWN);
		key(FIRE);
		waitScreen(18, 5000);
		key(FIRE);
		waitScreen(16, 5000);
		// main menu: asked, yes
		key(UP);
		key(FIRE);
		waitScreen(17, 5000);
		// Left moves the dialog's selection to yes.
		key(LEFT);
		key(FIRE);
		waitScreen(4, 5000);
	}

	// a keeper type above 3 shares the picture of type & 3, not its dive
	@Test
	public void e_keeperTypesAbove3DiveTheirOwnWay() {
		final Widget goal = match.get(0);
		// 5 & 3 = 1, so type 5 shares type 1's picture but must have a different reach.
		assertNotEquals(new PlayerState(0, 1).createKeeper(goal).computeReach().rangeA,
				new PlayerState(0, 5).createKeeper(goal).computeReach().rangeA);
	}

	// a palette of 64 colours, whose length's low byte is above 127, is recoloured too
	@Test
	public void f_paletteOf64ColoursIsRecoloured() throws Exception {
		// The palette chunk holds 64 × 3 = 192 = 0xC0 bytes, whose low byte is negative when read
		// as a signed byte.
		final byte[] grey = new byte[64];
		for (int i = 0; i < grey.length; i++)
			grey[i] = (byte) (i * 4);
		// A new image's pixel is index 0, which is black (0 × 4), so the ColorPair should turn it
		// red.
		final BufferedImage picture = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 64, grey, grey, grey));
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		final ImageBuilder builder = new ImageBuilder("/keepers/0_0.png");
		builder.readFrom(new DataInputStream(new ByteArrayInputStream(png.toByteArray())));
		final Image image = builder.buildImage(new ColorPair[] { new ColorPair(0x000000, 0xFF0000) });
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
	}
}

/*
 * Drives a shootout screen where two sides take alternating kicks, using a byte state machine:
 * setState enters a state and arms a countdown, and advance picks the next state. Keys, pointer
 * presses, update()'s countdown and the shooter's onAction callback all feed into these two
 * methods. A turn runs aiming (states 3 to 5), the shot (6 to 8), a replay with speed controls (10
 * to 13), then the scoreboard (9) or the final result (14, 15); match type 4 only raises a trophy
 * (16, 17), and type 3 replays one shot from state 12. loadAssets must run before any constructor,
 * which adds the static sprites it builds to a vertically scrolling display; release detaches
 * them. Each frame, update() scales time for slow motion, glides the display, slides the replay
 * panel and keeps the ball's draw order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class MatchScreen extends ActorGroup implements KeyHandler, PointerListener, ActionListener
{
	/**
	 * Current step of the state machine, changed only through setState; onKeyPressed, onPress,
	 * update and advance all branch on it.
	 */
	private byte state;
	
	/**
	 * Fixed per screen: types 0, 1 and 5 end through isDecided, type 2 repeats turns without end,
	 * type 3 replays one saved shot and type 4 shows the trophy.
	 */
	private final byte matchType;
	
	/**
	 * Goals per side, indexed by turn & 1, so side A's kicks count in goals[0]; update caps each
	 * at 999.
	 */
	private final short [] goals = new short[ 2 ];
	/**
	 * Number of completed kicks; advance increments it in state 11, after the replay. Its low bit
	 * picks the shooting side, the keeper and the goal slot.
	 */
	private short turn;
	
	/**
	 * The static widgets here are built once by loadAssets and shared by every MatchScreen; each
	 * constructor adds them to its own display.
	 */
	private static FillWidget skyLayer;
	private static ImageSprite fieldControl;
	private static ImageSprite fieldControlAlt;
	private static Widget pitch;
	private static FillWidget crowd;
	private static ImageSprite [] adImages;
	
	/**
	 * Aiming control; advance copies its getAim() into shotAim or diveAim, depending on who aims.
	 */
	private final ArrowShot actionPanel;
	/**
	 * When onAction starts the kick, shotAim steers the ball and diveAim the keeper; both go
	 * through SaveState.
	 */
	private final ShotParams shotAim = new ShotParams();
	private final ShotParams diveAim = new ShotParams();
	
	private final Ball ball;
	private static ImageSprite goalNet;
	private static WidgetGroup hud;
	
	/**
	 * Keeper and shooter of the turn in play; states 3 and 12 pick them from playersB and
	 * playersA, and in low memory advance builds a new pair each turn.
	 */
	private KeeperSprite currentHomePlayer;
	private Shooter currentAwayPlayer;
	
	/**
	 * Countdown in delta units; update calls advance when it drops to 0 or below, and 0 means no
	 * countdown is running.
	 */
	private int timer;
	/**
	 * checkTimeout lets a key skip ahead only once timer has dropped to this value; setState sets
	 * both.
	 */
	private int timerThreshold;
	
	private byte slowdown;
	private boolean paused;
	
	/**
	 * Scaled delta of the current frame, returned by getDelta(); it is 0 outside states 7 to 14.
	 */
	private int frameDelta;
	
	private static AnimatedSprite replayData;
	
	private static ImageSprite netImage;
	private final Rect netRegion;
	
	private static ActorGroup replayPanel;
	
	private static ImageSprite replayRight;
	private static ImageSprite replayRightSmall;
	
	/**
	 * Slide phase of replayPanel: 0 hidden, 1 only the rows above rewindImage showing, 2 and 3
	 * rising to that strip or to full height, 4 fully shown, 5 and 6 sinking to hidden or to the
	 * strip.
	 */
	private byte phase = -1;
	/**
	 * Slide rate of replayPanel; changePhase sets its sign and size, and update consumes it.
	 */
	private final RateCounter scroller = new RateCounter();
	
	private static AnimatedSprite hideButton;
	private static AnimatedSprite replayIcon;
	private static AnimatedSprite replayAnim;
	private static ResultBanner message;
	
	private final SlotBoard scoreBoard;
	
	private final AlignedMessageBox secondPanel;

	private final PlayerState sideA;
	private final PlayerState sideB;
	
	/**
	 * Pre-built players: shooter 0 and keeper 0 come from side A, shooter 1 and keeper 1 from side
	 * B. Shooter 1 and keeper 0 stay null in low memory and in match type 3, and all four stay
	 * null in type 4.
	 */
	private final Shooter [] playersA = new Shooter[ 2 ];
	private final KeeperSprite [] playersB = new KeeperSprite[ 2 ];
	
	private final int xOffset;
	private final int yOffset;
	
	/**
	 * Given to setAggression only in types 0 and 1, and only on the keeper who faces the shots on
	 * turns where isPlayerShooting is true.
	 */
	private final int keeperAggression;
	
	private final WidgetGroup trophyGroup;
	private final ImageSprite eyeImage;
	/**
	 * Time to the next eye toggle in state 17: 333 while the eye shows, 3000 while it is hidden.
	 */
	private int blinkTimer = 333;
	private final RateCounter trophyScroll;
	
	private final static int SCROLL_TIME = 1000;
	
	/**
	 * Scroll offsets for display, each between minScrollY and 0: aimScrollY keeps the aim arrow
	 * restHeight + 10 px below the top, and markScrollY brings the mark to the top.
	 */
	private final short aimScrollY;
	private final short minScrollY;
	private final short markScrollY;
	
	/**
	 * Vertical glide of display, set by scrollView and stepped by update: scrollPosition and
	 * scrollStep are fixed point, scrollElapsed counts up to scrollDuration, and scrollMode is 1
	 * while a glide runs.
	 */
	private int scrollStep, scrollPosition, scrollDuration, scrollElapsed;
	private byte scrollMode;
	
	/**
	 * Scrolling container for pitch, players and ball; release sets it to null, and setState must
	 * not run after that.
	 */
	private ActorGroup display;
	
	/**
	 * setState and onAction hold updateLock for their whole run; busy is true only inside setState
	 * and makes checkTimeout ignore keys.
	 */
	private final ThreadLock updateLock = new ThreadLock();
	private boolean busy;
	
	/**
	 * Full-screen backdrop with a centred subtitle, shown in place of display in states 2, 18 and
	 * 19.
	 */
	private final WidgetGroup overlay;
	private final WrappedText subtitle;
	
	public MatchScreen( SaveState s )
	{
		// The delegated constructor has already entered state 12 when these lines run; onAction
		// reads the aims copied here later, when the shooter starts the replayed kick.
		this( ( byte ) 3, new PlayerState( s.kickingSide ), new PlayerState( s.otherSide ) );
		diveAim.copyFrom( s.dive );
		shotAim.copyFrom( s.shot );

		actionPanel.getAim().copyFrom( shotAim );
		ball.restoreState( s );
		
		currentHomePlayer.setReversed( s.flipped );
	}
	
	public MatchScreen( byte type, PlayerState sideA, PlayerState sideB )
	{
		this( type, 0, 0, 0, sideA, sideB );
	}

	/**
	 * level and stage go only to secondPanel.
	 */
	public MatchScreen( byte type, int level, int keeperAggression, int stage, PlayerState sideA, PlayerState sideB )
	{
		super( 10 );
		
		setSize( GameScreen.screenWidth, GameScreen.screenHeight );
		
		matchType = type;
		
		// Only display scrolls; the panels added to this group after it stay fixed on screen.
		display = new ActorGroup( 25 );
		display.setSize( GameScreen.screenWidth, MathUtil.max( GameScreen.screenHeight, 240 ) );
		add( display );

		// Centres the 176x208 layout on the screen. The display is at least 240 px tall, so that it
		// can scroll vertically on a shorter screen.
		xOffset = ( GameScreen.screenWidth - 176 ) >> 1;
		yOffset = ( display.getHeight2() - 208 ) >> 1;
		
		display.add( skyLayer );
		
		// Thread.yield() calls between loading steps let other threads run; they do not change the
		// result.
		Thread.yield();

		// The crowd band is one tile high and spans the screen width.
		crowd.setSize( size.x, crowd.getTile().getHeight2() );
		
		display.add( crowd );
		
		// The field strip sits 80 px below the top of the 176x208 layout, its copy to the right of
		// it, and the pitch below both.
		fieldControl.setPosition( xOffset, yOffset + 80 );
		display.add( fieldControl );

		fieldControlAlt.setPosition( fieldControl.getX() + fieldControl.getWidth2(), fieldControl.getY() );
		display.add( fieldControlAlt );

		pitch.setPosition( xOffset, fieldControl.getY() + fieldControl.getHeight2() );
		display.add( pitch );
		
		// On a screen wider than 176 px, side pieces fill the margins beside the field strip, and
		// the crowd overlaps the strip by 9 px instead of 3.
		if ( xOffset > 0 )
		{
			ImageSprite sprite = new ImageSprite( "/field_r.png" );
			sprite.setPosition( fieldControlAlt.getX() + fieldControlAlt.getWidth2(), fieldControlAlt.getY() );
			display.add( sprite );
			
			Thread.yield();
			
			// In low memory the left piece reuses the right piece's image with anchor 2, as
			// fieldControlAlt does, instead of loading /field_l.png.
			if ( GameMIDlet.isLowMemory() )
			{
				ImageSprite sprite2 = new ImageSprite( sprite );
				sprite2.setAnchor( 2 );
				sprite2.setPosition( fieldControl.getX() - sprite2.getWidth2(), fieldControlAlt.getY() );
				display.add( sprite2 );
			}
			else
			{
				ImageSprite sprite2 = new ImageSprite( "/field_l.png" );
				sprite2.setPosition( fieldControl.getX() - sprite2.getWidth2(), fieldControlAlt.getY() );
				display.add( sprite2 );
			}
			
			Thread.yield();
			
			crowd.setPosition( 0, fieldControl.getY() - crowd.getHeight2() + 9 );
		}
		else
		{
			crowd.setPosition( 0, fieldControl.getY() - crowd.getHeight2() + 3 );
		}
		
		// Enough ad sprites to cover the width, rounded up: a 240 px screen with 64 px tiles gives
		// (240 + 63) / 64 = 4. They alternate between the two ad images, 2 px into the crowd band.
		short adWidth = ( short ) crowd.getTile().getWidth2();
		byte adCount = ( byte ) ( ( size.x + adWidth - 1 ) / adWidth );

		for ( byte i = 0; i < adCount; i++ )
		{
			ImageSprite sprite = new ImageSprite( adImages[ i & 1 ] );
			sprite.setPosition( 2 + ( adWidth * i ), crowd.getY() + 2 );
			display.add( sprite );
		}

		// The sky reaches 36 px below the crowd's top; it was added first, so it is drawn behind
		// the crowd.
		skyLayer.setSize( size.x, crowd.getY() + 36 );
		
		Thread.yield();
		// When the display is taller than the layout, the strip under the pitch is filled with a
		// plain colour.
		final int pitchBottom = pitch.getY() + pitch.getHeight2();
		
		if ( pitchBottom < display.getHeight2() )
		{
			FillWidget sprite = new FillWidget( 0x128005 );
			sprite.setPosition( 0, pitchBottom );
			sprite.setSize( GameScreen.screenWidth, display.getHeight2() - pitchBottom );
			display.add( sprite );
		}
		
		Thread.yield();
		
		// The mark is centred 78 px below yOffset + 116, the line where goalNet and hud stand on
		// their bottom edge.
		final ImageSprite mark = new ImageSprite( "/mark.png" );
		mark.alignOffset( Graphics.HCENTER | Graphics.VCENTER );
		mark.setAbsolutePosition( GameScreen.halfWidth, yOffset + 116 + 78 );
		display.add( mark );
		
		// minScrollY is the most negative scroll offset, which shows the bottom of the display. It
		// is 0 when the display fits on the screen.
		minScrollY = ( short ) MathUtil.min( 0, size.y - display.getHeight2() );
		markScrollY = ( short ) MathUtil.max( minScrollY, -mark.getAbsoluteY() );

		goalNet.setAbsolutePosition( GameScreen.halfWidth, yOffset + 116 );
		hud.setAbsolutePosition( GameScreen.halfWidth, yOffset + 116 );
		
		display.add( netImage );
		
		// netImage is clipped to the inside of the goal frame: 3 px in from its left, top and
		// right, and 57 px tall.
		netRegion = new Rect( hud.getX() + 3, hud.getY() + 3, hud.getWidth2() - 6, 57 );
		netImage.setClip( netRegion );
		
		// netImage shows only after a goal; update turns it on in the result and replay states.
		netImage.setVisible( false );
		
		Thread.yield();
		
		display.add( goalNet );
		display.add( hud );
		
		ball = new Ball( this, mark.getAbsoluteY(), display.getHeight2() );
		display.add( ball );
		
		Thread.yield();
		
		actionPanel = new ArrowShot( hud, mark.getAbsoluteY(), display.getHeight2() );
		display.add( actionPanel );
		
		this.sideA = sideA;
		this.sideB = sideB;
		
		Thread.yield();
		this.keeperAggression = keeperAggression;
		
		// Type 4 builds only the trophy group; players, scoreBoard and secondPanel stay null, so
		// only states 16 and 17 can run.
		if ( type == 4 )
		{
			trophyGroup = new WidgetGroup( 3 );
			ImageSprite label = new ImageSprite( "/splash/cleston.png" );
			ImageSprite icon = new ImageSprite( "/trophy.png" );
			icon.alignOffset( Graphics.BOTTOM );
			// The trophy's bottom edge sits at x 74, level with the label's bottom. The group's
			// size covers both, and its HCENTER|BOTTOM alignment lets setState place it by its
			// bottom centre.
			icon.setAbsolutePosition( 74, label.getHeight2() );
			trophyGroup.add( label );
			
			eyeImage = new ImageSprite( "/eye.png" );
			eyeImage.setPosition( 38, 24 );
			eyeImage.setVisible( false );
			
			trophyGroup.add( eyeImage );
			
			Thread.yield();
			
			trophyGroup.add( icon );
			trophyGroup.setSize( 74 + icon.getWidth2(), label.getHeight2() );
			trophyGroup.alignOffset( Graphics.HCENTER | Graphics.BOTTOM );
			
			// The negative rate moves the group up, at a quarter of its height in RateCounter's
			// units.
			trophyScroll = new RateCounter( -trophyGroup.getHeight2() >> 2 );
			
			scoreBoard = null;
			secondPanel = null;
		}
		else
		{
			// Registers this screen as the static clock of both sprite classes; release sets them
			// back to null.
			PlayerSprite.setClock( this );
			Ball.setClock( this );
			
			// Outside low memory and type 3, both pairs are built now and shown in turn; otherwise
			// only the turn-0 pair is built.
			if ( !GameMIDlet.isLowMemory() && type != 3 )
			{
				playersB[ 0 ] = sideA.createKeeper( hud );
				display.add( playersB[ 0 ] );
			}

			playersB[ 1 ] = sideB.createKeeper( hud );
			
			currentHomePlayer = playersB[ 1 ];
			
			Thread.yield();

			// Aggression goes to side B's keeper in type 0 and to side A's in type 1. In low
			// memory side A's keeper is null here, and advance applies the aggression when it
			// builds that keeper.
			switch ( type )
			{
				case 0:
					if ( playersB[ 1 ] != null )
						playersB[ 1 ].setAggression( keeperAggression );
					break;
				case 1:
					if ( playersB[ 0 ] != null )
						playersB[ 0 ].setAggression( keeperAggression );
					break;
			}
			
			display.add( playersB[ 1 ] );
			
			playersA[ 0 ] = sideA.createShooter();
			playersA[ 0 ].setPosition( xOffset, yOffset );
			currentAwayPlayer = playersA[ 0 ];
			display.add( playersA[ 0 ] );

			Thread.yield();

			if ( !GameMIDlet.isLowMemory() && type != 3 )
			{
				playersA[ 1 ] = sideB.createShooter();
				playersA[ 1 ].setPosition( xOffset, yOffset );
				display.add( playersA[ 1 ] );
			}
			
			// Every player starts hidden on sequence 0; setState(3) or setState(12) shows the
			// current pair.
			for ( byte i = 0; i < playersA.length; ++i )
			{
				if ( playersA[ i ] != null )
				{
					playersA[ i ].setVisible( false );
					playersA[ i ].setSequence( 0 );
				}
				
				if ( playersB[ i ] != null )
				{
					playersB[ i ].setVisible( false );
					playersB[ i ].setSequence( 0 );
				}
			}
			
			// replayData sits one and a half widths from the right edge and one height down. It is
			// added to this group, not to display, so it does not scroll.
			replayData.setPosition( GameScreen.screenWidth - ( ( replayData.getWidth2() * 3 ) >> 1 ), replayData.getHeight2() );
			eyeImage = null;
			// onAction receives this sprite's callbacks under id 123.
			replayData.setListener( this, 123 );
			setPlayerMode( ( byte ) 0 );
			add( replayData );
			
			trophyGroup = null;
			trophyScroll = null;
			
			// scoreBoard and secondPanel start in state 0; setState and advance switch them later.
			scoreBoard = new SlotBoard( sideA, sideB );
			scoreBoard.setState( ( byte ) 0 );
			add( scoreBoard );

			Thread.yield();

			secondPanel = new AlignedMessageBox( ( byte ) level, ( byte ) stage, sideA, sideB, goals );
			secondPanel.setState( 0 );
			
			add( secondPanel );
		}
		
		message.setState( 0 );
		add( message );

		// Scroll target while aiming. It is clamped later by scrollView.
		aimScrollY = ( short ) MathUtil.max( minScrollY, -actionPanel.getArrowY() + message.restHeight + 10 );
		
		// The replay panel starts hidden, just below the screen.
		changePhase( ( byte ) 0 );
		
		replayPanel.setVisible( false );
		
		add( replayPanel );
		
		Thread.yield();

		// overlay covers the whole screen; the subtitle wraps at 90% of the width.
		overlay = new WidgetGroup( 2 );
		
		overlay.setSize( size );
		overlay.setVisible( false );
		
		subtitle = new WrappedText( GameMIDlet.getFont( 0 ), null, ( size.x * 9 ) / 10, null );
		
		FillWidget backdrop = new FillWidget( 0x482f );
		backdrop.setSize( size );
		
		overlay.add( backdrop );
		overlay.add( subtitle );
		
		add( overlay );

		// The first state depends on the type: type 2 goes straight to turn set-up, 3 to the saved
		// replay, 4 to the trophy, and the rest to the intro in state 1. The small right image
		// always takes the opposite visibility of the large one.
		switch ( type )
		{
			case 2:
				setState( ( byte ) 3 );
				replayRight.setVisible( false );
				break;
			case 3:
				setState( ( byte ) 12 );
				replayRight.setVisible( true );
				break;
			case 4:
				add( trophyGroup );
				add( new ParticleEmitter() );
				setState( ( byte ) 16 );
				break;
			
			default:
				setState( ( byte ) 1 );
				replayRight.setVisible( false );
				break;
		}
		replayRightSmall.setVisible( !replayRight.isVisible() );
		
		Thread.yield();
	}
	
	/**
	 * Dispatches first on key code, then on state; onPress turns touches into these same codes.
	 */
	public final void onKeyPressed( int key )
	{
		switch ( key )
		{
			case 1:
			case 6:
			case 35:
			case 42:
			case 48:
			case 55:
			case 56:
			case 57:
			case 16711681:
				// In replay states this group opens the panel fully when it is hidden, collapsing
				// or only a strip, and collapses it to the strip when it is rising or fully open.
				// In the overlay states it tries to skip ahead.
				switch ( state )
				{
					case 10:
					case 11:
					case 12:
					case 13:
						switch ( phase )
						{
							case 0:
							case 1:
							case 5:
							case 6:
								changePhase( ( byte ) 3 );
								break;
							case 2:
							case 3:
							case 4:
								changePhase( ( byte ) 6 );
								break;
						}
						break;
					case 18:
					case 19:
						checkTimeout();
						break;
				}
				break;
				
			case 8:
			case 53:
				// Advances at once in the intro, replay, trophy and final states; drives the aim
				// panel in states 4 and 5; and may skip timed states 8, 9, 18 and 19 through
				// checkTimeout.
				switch ( state )
				{
					case 1:
					case 10:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
						advance();
						break;
						
					case 4:
					case 5:
						// advancePhase returns true once aiming is done; if it returns false with
						// the panel in phase 3, the view glides to the mark.
						if ( actionPanel.advancePhase() )
						{
							advance();
						}
						else if ( actionPanel.getPhase() == 3 )
						{
							scrollView( markScrollY, SCROLL_TIME );
						}
						break;
						
					case 8:
					case 9:
					case 18:
					case 19:
						checkTimeout();
						break;
						
					case 13:
						GameMIDlet.showScreen( 23 );
						break;
						
					// The final result waits for this key: the scoreboard goes to state 3, and
					// state 15 ends the match after 750.
					case 14:
						scoreBoard.setState( ( byte ) 3 );
						setState( ( byte ) 15 );
						break;
				}
				break;
				
			case 54:
				switch ( state )
				{
					case 10:
					case 11:
						GameMIDlet.showScreen( 22 );
						break;
					case 18:
					case 19:
						checkTimeout();
						break;
				}
				break;
				
			// These three codes do nothing in states 0 and 1, open screen 23 after the saved
			// replay, and open screen 16 in other states.
			case 16711682:
			case 16711683:
			case 16711686:
				switch ( state )
				{
					case 0:
					case 1:
						break;
						
					case 12:
					case 13:
						GameMIDlet.showScreen( 23 );
						break;
						
					case 16:
					case 17:
						advance();
						break;
						
					case 18:
					case 19:
						checkTimeout();
						break;
						
					default:
						GameMIDlet.showScreen( 16 );
						break;
				}
				break;
				
			default:
				// In replay states the other codes control playback: 2 or 49 slows it, 5 or 51
				// speeds it up, and 50 toggles the pause. Any other code moves to the odd state,
				// which shows a message; setState clears timer, so the odd state then waits for a
				// key.
				switch ( state )
				{
					case 10:
					case 11:
					case 12:
					case 13:
						switch ( key )
						{
							case 2:
							case 49:
								paused = false;
								setSlowdown( slowdown + 1 );
								break;
								
							case 5:
							case 51:
								paused = false;
								setSlowdown( slowdown - 1 );
								break;
								
							case 50:
								paused = !paused;
								setSlowdown( slowdown );
								break;
								
							case 52:
								// Clearing the low bit restarts the replay: 11 becomes 10, 13
								// becomes 12, and 10 re-enters 10.
								setState( ( byte ) ( state - ( state & 1 ) ) );
								break;
								
							default:
								// An even state moves to the odd state above it; an odd state is
								// re-entered, which shows its message again.
								setState( ( byte ) ( ( state & 1 ) == 0 ? state + 1 : state ) );
								break;
						}
						break;
						
					case 16:
					case 17:
						advance();
						break;
						
					case 18:
					case 19:
						checkTimeout();
						break;
				}
				break;
		}
	}
	
	public final void onKeyReleased( int key )
	{
		// ignore
	}
	
	public final void update( int delta )
	{
		int adjDelta;
		
		// Time is scaled only in states 7 to 14. Elsewhere frameDelta is 0 and the glide uses the
		// raw delta.
		switch ( state )
		{
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// In the replay states, slowdown halves time once per step (delta >> slowdown):
				// slowdown 2 plays at a quarter of normal speed. When paused is set, the glide and
				// frameDelta get zero time, which pauses them.
				if ( paused )
				{
					adjDelta = frameDelta = 0;
				}
				else
				{
					// frameDelta carries the scaled delta and is read through getDelta() by Ball and
					// KeeperSprite, so slow motion and pause reach them too.
					frameDelta = delta >> slowdown;
					adjDelta = frameDelta;
				}
				break;
				
			default:
				frameDelta = 0;
				adjDelta = delta;
				break;
		}
		
		// Children get the raw delta; scaled time reaches ball and keeper only through getDelta().
		super.update( delta );
		
		switch ( scrollMode )
		{
			case 1:
			{
				// The step is capped at 1000 ms, so one long frame moves the display by at most
				// one second's worth of glide, and at the time left, so the last one stops on the
				// target.
				final int step = MathUtil.min( MathUtil.min( adjDelta, 1000 ), scrollDuration - scrollElapsed );
				scrollElapsed += step;
				
				if ( scrollElapsed >= scrollDuration )
				{
					scrollElapsed = scrollDuration;
					scrollMode = 0;
				}
				
				scrollPosition += MathUtil.mul( scrollStep, step );
				// Rounded to the nearest pixel, as the truncated steps may end a hair short of the
				// target.
				display.setPosition( 0, MathUtil.toInt( scrollPosition + 32768 ) );
			}
			break;
		}
		
		// The countdown uses raw time, so slow motion and pause do not stretch it.
		if ( timer > 0 )
		{
			timer -= delta;
			
			if ( timer <= 0 )
				advance();
		}
		
		switch( state )
		{
			// State 7 waits for the ball to settle: states 2 and 10 count a goal for side turn &
			// 1, states 4, 8, 12 and 16 count none, and either result advances. Until then update
			// returns here and skips the panel slide and updateOrder for this frame.
			case 7:
				switch ( ball.getState() )
				{
					case 2:
					case 10:
					{
						final int index = turn & 1;

						// Increment first, then clamp, so a count never goes above 999.
						if ( ++goals[ index ] > 999 )
							goals[ index ] = 999;
					}
					break;
					
					case 4:
					case 8:
					case 12:
					case 16:
						break;
						
					default:
						// the shot is still under way
						return;
				}
				advance();
				break;

			// After a goal, the net sprite is centred on the ball. Its clip's y adds
			// display.getY(), so the clip follows the scroll.
			case 8:
			case 10:
			case 11:
			case 12:
			case 13:
				switch ( ball.getState() )
				{
					case 2:
					case 10:
						{
							netRegion.y = hud.getY() + 3 + display.getY();
							netImage.setAbsolutePosition( ball.getBallX(), ball.getBallY() );
							netImage.setVisible( true );
						}
						break;
				}
				break;
				
			// The trophy rises until its bottom edge is at or above the screen bottom; state 17
			// then pins it exactly there.
			case 16:
				trophyGroup.translate( 0, trophyScroll.consume( delta ) );
				
				if ( trophyGroup.getAbsoluteY() <= size.y )
					advance();
				break;
				
			// The eye toggles each time blinkTimer runs out. It stays shown for 333 and hidden for
			// 3000 between blinks.
			case 17:
				if ( ( blinkTimer -= delta ) <= 0 )
				{
					eyeImage.setVisible( !eyeImage.isVisible() );
					
					if ( eyeImage.isVisible() )
						blinkTimer = 333;
					else
						blinkTimer = 3000;
				}
				break;
				
			// Holding timer at 625 or more means it reaches 0 only if one frame's delta is 625 or
			// more, so otherwise the overlay waits for a key. checkTimeout accepts that key once
			// timer is at or below the threshold of 1250.
			case 18:
			case 19:
				if ( timer < 625 )
					timer = 625;
				break;
		}
		
		// Phases 2 and 3 move the panel up until the strip or the whole panel is on screen; phases
		// 5 and 6 move it down until it is gone or only the strip shows. changePhase then snaps it
		// to the exact resting y.
		switch ( phase )
		{
			case 2:
			case 3:
			{
				replayPanel.translate( 0, scroller.consume( delta ) );
				
				final int top = size.y;
				final int limit = ( phase == 3 ?( top - replayPanel.getHeight2() ) : ( top - replayAnim.getY() - replayAnim.getHeight2() ) );
				
				if ( replayPanel.getY() <= limit )
					changePhase( phase == 3 ? ( byte ) 4 : ( byte ) 1 );
			}
			break;
			
			case 5:
			case 6:
			{
				replayPanel.translate( 0, scroller.consume( delta ) );
				
				final int top = size.y;
				final int limit = ( phase == 6 ? ( replayAnim.getY() + replayAnim.getHeight2() ) : 0 );
				
				if ( replayPanel.getY() >= top - limit )
					changePhase( phase == 6 ? ( byte ) 1 : ( byte ) 0 );
			}
			break;
		}
		
		// Checked every frame, because the ball's depth changes during the shot.
		updateOrder();
	}
	
	/**
	 * Soft key 0 gets id 0 only in states 18 and 19. Soft key 2 gets 1 in replay states, -1 in
	 * states 2 and 14 to 19, and 5 in the rest.
	 */
	public final void updateSoftKeys()
	{
		switch ( state )
		{
			case 2:
			case 14:
			case 15:
			case 16:
			case 17:
				GameMIDlet.setSoftKey( ( byte ) 0, -1 );
				GameMIDlet.setSoftKey( ( byte ) 2, -1 );
				break;
				
			case 10:
			case 11:
			case 12:
			case 13:
				GameMIDlet.setSoftKey( ( byte ) 0, -1 );
				GameMIDlet.setSoftKey( ( byte ) 2, 1 );
				break;
				
			case 18:
			case 19:
				GameMIDlet.setSoftKey( ( byte ) 0, 0 );
				GameMIDlet.setSoftKey( ( byte ) 2, -1 );
				break;
				
			default:
				GameMIDlet.setSoftKey( ( byte ) 0, -1 );
				GameMIDlet.setSoftKey( ( byte ) 2, 5 );
				break;
		}
	}

	/**
	 * Must be the last call on this screen: display becomes null, and setState uses it. Emptying
	 * display and this group detaches the shared static sprites.
	 */
	public final void release()
	{
		PlayerSprite.setClock( null );
		Ball.setClock( null );
		
		currentHomePlayer = null;
		currentAwayPlayer = null;

		for ( byte i = 0; i < playersA.length; ++i )
		{
			playersA[ i ] = null;
			playersB[ i ] = null;
		}
		
		ball.setTarget( null );
		
		if ( display != null )
		{
			while ( display.size() > 0 )
				display.removeAt( 0 );
			
			display = null;
		}
		
		while ( count > 0 )
			removeAt( 0 );
		
		System.gc();
	}
	
	/**
	 * Picks the next state from the current one; update's countdown, keys and checkTimeout all
	 * call it.
	 */
	private final void advance()
	{
		switch ( state )
		{
			// Intro done: both panels go to state 3. Low memory goes through state 2 to rebuild
			// the players.
			case 1:
				scoreBoard.setState( ( byte ) 3 );
				secondPanel.setState( 3 );
				if ( GameMIDlet.isLowMemory() )
					setState( ( byte ) 2 );
				else
					setState( ( byte ) 3 );
				break;
				
			// In low memory, the old pair is removed from display and dropped before System.gc(),
			// then this turn's pair is built, with side A shooting on even turns.
			case 2:
				for ( byte i = 0; i < display.size(); i++ )
				{
					if ( display.get( i ) == currentHomePlayer )
					{
						display.removeAt( i );
						break;
					}
				}
				ball.setTarget( null );
				currentHomePlayer = null;
	
				for ( byte i = 0; i < display.size(); i++ )
				{
					if ( display.get( i ) == currentAwayPlayer )
					{
						display.removeAt( i );
						break;
					}
				}
				currentAwayPlayer = null;
				
				playersA[ 0 ] = null;
				playersA[ 1 ] = null;
				playersB[ 0 ] = null;
				playersB[ 1 ] = null;
				
				System.gc();
				
				try
				{
					if ( ( turn & 1 ) == 0 )
					{
						currentAwayPlayer = sideA.createShooter();
						currentHomePlayer = sideB.createKeeper( hud );
						if ( matchType == 0 )
							currentHomePlayer.setAggression( keeperAggression );
					}
					else
					{
						currentAwayPlayer = sideB.createShooter();
						currentHomePlayer = sideA.createKeeper( hud );
						if ( matchType == 1 )
							currentHomePlayer.setAggression( keeperAggression );
					}
	
					// The keeper goes right after hud and the shooter two slots on, past the item
					// that followed hud; setState(3) then sets the final order of keeper, aim
					// panel and ball.
					for ( int i = 0; i < display.size(); i++ )
					{
						if ( display.get( i ) == hud )
						{
							display.insert( currentHomePlayer, i + 1 );
							display.insert( currentAwayPlayer, i + 3 );
							break;
						}
					}
					
					currentAwayPlayer.setPosition( xOffset, yOffset );
					
					setState( ( byte ) 3 );
				}
				catch ( Exception e )
				{
					throw new RuntimeException();
				}
				break;
				
			case 3:
				setState( ( byte ) 4 );
				break;
				
			case 4:
			case 5:
				// Type 5 takes both aims from the player, one per state. The other types take the
				// player's aim from the panel and let actionPanel.randomVelocity() choose the
				// other one.
				switch ( matchType )
				{
					case 5:
						switch ( state )
						{
							case 4:
								shotAim.copyFrom( actionPanel.getAim() );
								// In match type 5 both aims come from the player. The first aim
								// goes to shotAim, then an overlay (state 18 or 19) hands the
								// device over before the second aim is taken in state 5.
								setState( ( byte ) ( 19 - ( turn & 1 ) ) );
								break;
								
							case 5:
								diveAim.copyFrom( actionPanel.getAim() );
								setState( ( byte ) 6 );
								break;
						}
						break;
						
					default:
						if ( isPlayerShooting() )
						{
							shotAim.copyFrom( actionPanel.getAim() );
							diveAim.copyFrom( actionPanel.randomVelocity() );
						}
						else
						{
							shotAim.copyFrom( actionPanel.randomVelocity() );
							diveAim.copyFrom( actionPanel.getAim() );
						}
						setState( ( byte ) 6 );
						break;
				}
				break;
				
			case 6:
				setState( ( byte ) 7 );
				break;
				
			case 7:
				setState( ( byte ) 8 );
				break;
				
			case 8:
				message.setState( 3 );
				setState( ( byte ) 10 );
				break;
				
			// After the between-turns scoreboard, the next turn starts the same way as after the
			// intro.
			case 9:
				scoreBoard.setState( ( byte ) 3 );
				if ( GameMIDlet.isLowMemory() )
					setState( ( byte ) 2 );
				else
					setState( ( byte ) 3 );
				break;
				
			case 10:
				setState( ( byte ) 11 );
				break;
			
			// The kick is counted; type 2 starts the next turn at once, and the other types check
			// isDecided with the new count.
			case 11:
				turn++;
				
				switch ( matchType )
				{
					case 2:
						currentAwayPlayer.setSequence( 0 );
						if ( GameMIDlet.isLowMemory() )
							setState( ( byte ) 2 );
						else
							setState( ( byte ) 3 );
						break;
			
					default:
						if ( isDecided( getTurn(), goals ) )
							setState( ( byte ) 14 );
						else
							setState( ( byte ) 9 );
						break;
				}
				break;
				
			case 12:
				setState( ( byte ) 13 );
				break;
				
			// States 14 and 15 both end the match through GameMIDlet.onMatchEnded.
			case 14:
			case 15:
				GameMIDlet.onMatchEnded( this );
				break;
				
			case 16:
				setState( ( byte ) 17 );
				break;
				
			case 17:
				GameMIDlet.showScreen( 9 );
				break;
				
			// If the state's low bit equals turn & 1, the next state is 3, otherwise 5. Traced: on
			// turn 0, state 4 leads to 19; 19 - 18 = 1 is not 0, so state 5 takes the keeper's
			// aim.
			case 18:
			case 19:
				if ( ( byte ) ( state - 18 ) == ( turn & 1 ) )
					setState( ( byte ) 3 );
				else
					setState( ( byte ) 5 );
				updateSoftKeys();
				break;

			default:
				break;
		}
	}
	
	public final byte getMatchType()
	{
		return matchType;
	}
	
	/**
	 * Plays a shootout with no input: a kick scores when MathUtil.nextInt(100) is above 19, sides
	 * alternate on turns & 1, and the loop stops once isDecided holds. isDecided only holds with
	 * unequal scores, so the returned 0 or 1 is the side with more goals; scores ends holding the
	 * final score.
	 */
	public static final byte simulateShootout( short[] scores )
	{
		scores[ 1 ] = 0;
		scores[ 0 ] = 0;
		
		short turns = 0;
		
		do
		{
			if ( MathUtil.nextInt( 100 ) > 19 )
				++scores[ turns & 1 ];

			++turns;
		}
		while ( !isDecided( turns, scores ) );

		return ( byte ) ( ( scores[ 0 ] > scores[ 1 ] ) ? 0 : 1 );
	}
	
	/**
	 * Enters state next: clears the countdown, shows display instead of overlay, runs that state's
	 * set-up and refreshes the soft keys. In states 8, 9, 18 and 19 a key skips ahead once timer
	 * has fallen to timerThreshold.
	 */
	private final void setState( byte next )
	{
		updateLock.acquire();
		
		busy = true;
		state = next;
		
		timer = 0;
		timerThreshold = 0;
		
		display.setVisible( true );
		overlay.setVisible( false );

		switch ( next )
		{
			case 1:
				secondPanel.refreshText( ( byte ) 0 );
				secondPanel.setState( 1 );
				message.setState( 0 );
				// The intro advances by itself after 6000.
				timer = 6000;
				timerThreshold = 3000;
				break;
				
			case 2:
				// Turn 0 needs no rebuild, because the constructor built its pair. The lock is
				// released before the recursive call takes it again, and the return skips the
				// second release at the end.
				if ( turn == 0 )
				{
					updateLock.release();
					setState( ( byte ) 3 );
					return;
				}
				// Otherwise a centred notice covers the screen for 171, and advance then rebuilds
				// the players behind it.
				subtitle.setText( new StringBuffer().append( "<ALN_H>" ).append( GameMIDlet.getString( 24 ) ).toString() );
				subtitle.setSize( subtitle.getWidth2(), subtitle.measureHeight() );
				subtitle.setPosition( ( size.x - subtitle.getWidth2() ) >> 1, ( size.y - subtitle.getHeight2() ) >> 1 );
				display.setVisible( false );
				overlay.setVisible( true );
				timer = 171;
				break;
				
			// Turn set-up: the panel's hit mode is 0 when the player shoots and 1 when the player
			// dives. Type 5 puts string 146 + (turn & 1) before the message.
			case 3:
				netImage.setVisible( false );
				setPlayerMode( ( byte ) 0 );
				changePhase( ( byte ) 5 );
	
				if ( isPlayerShooting() )
				{
					actionPanel.setHitMode( ( byte ) 0 );
					if ( matchType == 5 )
						message.showText( new StringBuffer().append( GameMIDlet.getString( 146 + ( turn & 1 ) ) ).append( GameMIDlet.getString( 84 ) ).toString() );
					else
						message.showMessageId( 84 );
				}
				else
				{
					actionPanel.setHitMode( ( byte ) 1 );
					if ( matchType == 5 )
						message.showText( new StringBuffer().append( GameMIDlet.getString( 146 + ( turn & 1 ) ) ).append( GameMIDlet.getString( 85 ) ).toString() );
					else
						message.showMessageId( 85 );
				}
				
				// Outside low memory, the turn's pair comes from the pre-built players: shooter 0
				// with keeper 1 on even turns, shooter 1 with keeper 0 on odd turns.
				if ( !GameMIDlet.isLowMemory() )
				{
					for ( byte i = 0; i < playersA.length; ++i )
					{
						if ( playersA[ i ] != null )
						{
							playersA[ i ].setVisible( false );
							playersA[ i ].setSequence( 0 );
						}
						
						if ( playersB[ i ] != null )
						{
							playersB[ i ].setVisible( false );
							playersB[ i ].setSequence( 0 );
						}
					}
					
					if ( ( turn & 1 ) == 0 )
					{
						currentAwayPlayer = playersA[ 0 ];
						currentHomePlayer = playersB[ 1 ];
					}
					else
					{
						currentAwayPlayer = playersA[ 1 ];
						currentHomePlayer = playersB[ 0 ];
					}
				}
				
				currentAwayPlayer.setVisible( true );
				currentHomePlayer.setVisible( true );
				
				paused = false;
				setSlowdown( 0 );

				// These resets run after the pair is chosen, because ball.reset takes the current
				// keeper.
				ball.reset( currentHomePlayer );
				actionPanel.reset();
				currentHomePlayer.reset();
	
				// This screen becomes the shooter's listener with id turn & 1, so the shooter's
				// onAction callbacks start the kick.
				currentAwayPlayer.setListener( this, ( turn & 1 ) );
				
				// Puts the keeper right after the goal frame and the aim panel right after the
				// keeper.
				updateOrder();
				moveBefore( currentHomePlayer, hud, 1 );
				moveBefore( actionPanel, currentHomePlayer, 1 );
				scrollView( aimScrollY, SCROLL_TIME );
				// After 400, advance moves on to aiming in state 4.
				timer = 400;
				break;
				
			// Second aim of a type 5 turn, for the dive: the message uses string 147 - (turn & 1),
			// the other side's counterpart of state 3's string.
			case 5:
				actionPanel.setHitMode( ( byte ) 1 );
				actionPanel.reset();
				scrollView( aimScrollY, SCROLL_TIME );
				message.showText( new StringBuffer().append( GameMIDlet.getString( 147 - ( turn & 1 ) ) ).append( GameMIDlet.getString( 85 ) ).toString() );
				break;
				
			// Run-up: the aim panel hides, the view glides to the bottom, and after 1200 advance
			// enters state 7.
			case 6:
				SoundPlayer.playTrack( 1 );
				message.setState( 3 );
				ball.reset( currentHomePlayer );
				actionPanel.setVisible( false );
				timer = 1200;
				scrollView( minScrollY, SCROLL_TIME );
				break;
				
			// State 7 then waits in update for the ball's result.
			case 7:
				message.setState( 3 );
				currentAwayPlayer.setSequence( 1 );
				break;

			// Normal speed for the result. getNextState already gives the outcome, so track 2
			// plays for a goal on a player-shooting turn or a miss on other turns, and track 3
			// otherwise.
			case 8:
				setSlowdown( 0 );
				switch ( ball.getNextState() )
				{
					case 2:
					case 10:
						if ( isPlayerShooting() )
							SoundPlayer.playTrack( 2 );
						else
							SoundPlayer.playTrack( 3 );
						break;
					default:
						if ( isPlayerShooting() )
							SoundPlayer.playTrack( 3 );
						else
							SoundPlayer.playTrack( 2 );
						break;
				}

				// Types 0, 1 and 5 show the banner and update the scoreboard for 5500. Type 2 only
				// updates the scoreboard and type 3 only waits, both for 2500. Either way a key
				// can skip after 1500.
				switch ( matchType )
				{
					case 0:
					case 1:
					case 5:
						message.showResult( ball.getNextState(), isPlayerShooting(), matchType == 5 );
						scoreBoard.onResult( goals, ball.getNextState(), turn );
						timer = 5500;
						break;
				
					case 2:
						scoreBoard.onResult( goals, ball.getNextState(), turn );
						/* FALLTHRU */
					case 3:
						timer = 2500;
						break;
				}
				timerThreshold = timer - 1500;
				break;
				
			// The scoreboard shows for 5500 between turns; a key skips it after 1500.
			case 9:
				changePhase( ( byte ) 5 );
				setPlayerMode( ( byte ) 2 );
				scoreBoard.setState( ( byte ) 1 );
				message.setState( 3 );
				timer = 5500;
				timerThreshold = 4000;
				break;
				
			// State 12 replays the saved shot with the turn-0 pair, then falls into the replay
			// set-up.
			case 12:
				currentAwayPlayer = playersA[ 0 ];
				currentHomePlayer = playersB[ 1 ];
				
				currentAwayPlayer.setVisible( true );
				currentHomePlayer.setVisible( true );
				
				currentAwayPlayer.setListener( this, 0 );
				/* FALLTHRU */
			case 10:
				// Replay set-up: the view jumps to the bottom and the net hides. If the panel is
				// hidden, it opens fully on screens 230 px or taller or with pointer input, and
				// only to the strip otherwise.
				scrollView( minScrollY, 0 );
				netImage.setVisible( false );
				setPlayerMode( ( byte ) 1 );
				if ( phase == 0 )
				{
					if ( size.y < 230 && !GameScreen.getInstance().hasPointerEvents() )
						changePhase( ( byte ) 2 );
					else
						changePhase( ( byte ) 3 );
				}
				message.setState( 3 );
				paused = false;
				// Keeps the chosen replay speed but refreshes the icons, since paused was just
				// cleared.
				setSlowdown( slowdown );
				ball.reset( currentHomePlayer );
				currentHomePlayer.reset();
				currentAwayPlayer.setSequence( 1 );
				timer = 0;
				updateOrder();
				break;
				
			// The odd replay states only add a message; timer stays 0, so they wait for a key.
			case 11:
			case 13:
				if ( next == 13 )
					message.showMessageId( 137 );
				else
					message.showMessageId( 138 );
				break;
				
			// Final result: the panel slides away and secondPanel shows the result text. No timer
			// is set, so a key moves on.
			case 14:
				changePhase( ( byte ) 5 );
				setPlayerMode( ( byte ) 2 );
				secondPanel.refreshText( ( byte ) 1 );
				secondPanel.setState( 1 );
				message.setState( 3 );
				GameMIDlet.setSoftKey( ( byte ) 2, -1 );
				break;
				
			// The match ends after 750, or at once on the select code.
			case 15:
				secondPanel.setState( 3 );
				timer = 750;
				timerThreshold = timer;
				break;
		
			// The trophy starts with its bottom edge one group height below the screen; update
			// raises it.
			case 16:
				SoundPlayer.playTrack( 4 );
				trophyGroup.setAbsolutePosition( size.x >> 1, size.y + trophyGroup.getHeight2() );
				break;
				
			case 17:
				trophyGroup.setAbsolutePosition( trophyGroup.getAbsoluteX(), size.y );
				message.showResult( ( byte ) 111, false, false );
				break;
			
			// Hand-over notice for type 5: string 149 + (next - 18), with timer 2500 and threshold
			// 1250, which update holds.
			case 18:
			case 19:
				subtitle.setText( 149 + ( next - 18 ) );
				subtitle.setSize( subtitle.getWidth2(), subtitle.measureHeight() );
				subtitle.setPosition( ( size.x - subtitle.getWidth2() ) >> 1, ( size.y - subtitle.getHeight2() ) >> 1 );
				
				display.setVisible( false );
				overlay.setVisible( true );
				
				timer = 2500;
				timerThreshold = ( timer >> 1 );
				break;
		}

		updateSoftKeys();

		busy = false;
		
		updateLock.release();
	}
	
	/**
	 * Checks whether the shootout is over after turn kicks. In the first ten kicks, side 0 has
	 * taken (turn + 1) >> 1 and side 1 turn >> 1 of their five; it is over when a lead is larger
	 * than the trailing side's kicks left. For example, turn 6 at 3-0 gives 3 > 5 - 3. After ten
	 * kicks it ends on an even count with unequal scores.
	 */
	private static final boolean isDecided( short turn, short [] scores )
	{
		int diff = Math.abs( scores[ 0 ] - scores[ 1 ] );
		
		if ( turn < 10 )
		{
			if ( diff > 5 - ( turn >> 1 ) ||
				5 - ( ( ( turn + 1 ) >> 1 ) ) < ( scores[ 1 ] - scores[ 0 ] ) )
			{
				return true;
			}
		}
		else
		{
			if ( diff > 0 && ( turn & 1 ) == 0 )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Clamps y to the range minScrollY..0 (minScrollY is 0 or negative). A positive duration starts
	 * a fixed-point glide that update() steps each frame; a duration of 0 jumps there at once and
	 * stops any glide in progress.
	 */
	private final void scrollView( int y, int duration )
	{
		if ( y > 0 )
		{
			y = 0;
		}
		else
		if ( y < minScrollY )
		{
			y = minScrollY;
		}
		
		if ( duration > 0 )
		{
			final int targetFixed = MathUtil.toFixed( y );
			
			// The glide starts from display's current y, so a call mid-glide carries on from
			// there. For example, 0 to -40 over 1000 gives a fixed-point step of -40/1000 px per
			// delta unit.
			scrollDuration = duration;
			scrollElapsed = 0;
			scrollMode = 1;
			scrollPosition = MathUtil.toFixed( display.getY() );
			// Per-millisecond step in fixed point. update() scales it by the clamped frame delta
			// and snaps scrollMode to 0 once scrollElapsed reaches scrollDuration.
			scrollStep = MathUtil.div( targetFixed - scrollPosition, duration );
		}
		else
		{
			display.setPosition( 0, y );
			scrollDuration = 0;
			scrollStep = 0;
			scrollMode = 0;
		}
	}

	public final short getTurn()
	{
		return turn;
	}
	
	public final void copyScores( short [] a )
	{
		a[ 0 ] = goals[ 0 ];
		a[ 1 ] = goals[ 1 ];
	}
	
	/**
	 * Handles callbacks from replayData (id 123) and from the current shooter. The shooter's
	 * sequence 1 launches the ball along shotAim, steers the keeper, and glides the view up over
	 * getFlightTime() × 1000; a flight of 0.6 gives 600.
	 */
	public final void onAction( int id, int sequence )
	{
		updateLock.acquire();
		
		switch ( id )
		{
			case 123:
				switch ( sequence )
				{
					case 2:
						setPlayerMode( ( byte ) 0 );
						break;
				}
				break;
				
			default:
				switch ( sequence )
				{
					case 1:
						// In replay states the ball and the keeper replay the saved outcome; during
						// the live shot (states 7 and 8) they work it out.
						final boolean replaying = state != 7 && state != 8;
				
						ball.predictPosition( shotAim, replaying );
						
						currentHomePlayer.steer( diveAim, shotAim, replaying );
						currentAwayPlayer.setSequence( 2 );
						SoundPlayer.playTrack( 6 );
						scrollView( aimScrollY, MathUtil.toInt( MathUtil.mul( ball.getFlightTime(), MathUtil.toFixed( 1000 ) ) ) );
						
						switch ( state )
						{
							case 10:
							case 12:
								// In replay states 10 and 12, advance follows 400 after the flight
								// ends.
								timer = 400 + MathUtil.toInt( MathUtil.mul( ball.getFlightTime(), MathUtil.toFixed( 1000 ) ) );
								break;
						}
						break;
				}
				break;
		}
	
		updateLock.release();
	}
	
	/**
	 * A player, not the phone, shoots on even turns in match types 0 and 2, on every turn in match
	 * type 5, and on odd turns in all other types.
	 */
	private final boolean isPlayerShooting()
	{
		switch ( matchType )
		{
			case 0:
			case 2:
				return ( turn & 1 ) == 0;
			case 5:
				return true;
			
			default:
				return ( turn & 1 ) == 1;
		}
	}
	
	public final int getDelta()
	{
		return frameDelta;
	}
	
	/**
	 * The slowdown is clamped to 0..2 because it is used as a shift count and as a sprite frame
	 * index.
	 */
	private final void setSlowdown( int newSlowdown )
	{
		if ( newSlowdown < 0 )
		{
			newSlowdown = 0;
		}
		else if ( newSlowdown > 2 )
		{
			newSlowdown = 2;
		}
		
		slowdown = ( byte ) newSlowdown;

		// While paused, sequence and frame 3 are used; otherwise the slowdown value itself.
		if ( paused )
		{
			replayAnim.setSequence( 3 );
			replayIcon.setFrame( 3 );
		}
		else
		{
			replayAnim.setSequence( slowdown );
			replayIcon.setFrame( slowdown );
		}
	}
	
	/**
	 * Keeps the ball's place in display in step with its depth z. Below 0 it goes to goalNet's
	 * index + 1 in states 2 and 10 and to index − 1 in states 4 and 12. Up to 589824 it goes after
	 * the keeper, and deeper it goes after the shooter.
	 */
	private final void updateOrder()
	{
		int ballDepth = ball.getPosition2().z;
		
		if ( ballDepth < 0 )
		{
			switch ( ball.getState() )
			{
				case 2:
				case 10:
					moveBefore( ball, goalNet, 1 );
					break;
				
				case 4:
				case 12:
					moveBefore( ball, goalNet, -1 );
					break;
			}
		}
		else if ( ballDepth <= 589824 )
		{
			if ( currentHomePlayer != null )
				moveBefore( ball, currentHomePlayer, 1 );
		}
		else
		{
			if ( currentAwayPlayer != null )
				moveBefore( ball, currentAwayPlayer, 1 );
		}
	}
	
	/**
	 * Finds a and b in one pass, stopping once both are found, and calls moveItem to move a to b's
	 * index + off; the call is skipped when a already sits there.
	 */
	private final void moveBefore( Widget a, Widget b, int off )
	{
		int ia = -1;
		int ib = -1;
		
		for ( int i = 0; i < display.size(); i++ )
		{
			final Widget w = display.get( i );
			if ( w == b )
			{
				ib = i;
				if ( ia >= 0 )
					break;
			}
			else if ( w == a )
			{
				ia = i;
				if ( ib >= 0 )
					break;
			}
		}
		
		if ( ia != ib + off )
			display.moveItem( ia, ib + off );
	}
	
	public final void saveState( SaveState s )
	{
		// The side kicking this turn is saved as kickingSide. The restoring constructor passes it as
		// its first side, so a reload starts with that side at turn 0.
		s.kickingSide = ( ( turn & 1 ) == 0 ?
				sideA.getType() : sideB.getType() );
		s.otherSide = ( ( turn & 1 ) == 0 ?
				sideB.getType() : sideA.getType() );
		
		// Aims, ball state and keeper orientation are what the SaveState constructor restores.
		s.shot.copyFrom( shotAim );
		s.dive.copyFrom( diveAim );
		ball.saveState( s );
		s.flipped = currentHomePlayer.isReversed();
		s.timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Phases 0, 1 and 4 snap the panel to its resting y. Phases 2, 3, 5 and 6 set the scroller
	 * rate, but return early without changing anything when the panel is already at or moving to
	 * that target. The panel is hidden only in phase 0; hideButton shows frame 1 when the panel is
	 * collapsing or collapsed and frame 0 when it is rising or open.
	 */
	private final void changePhase( byte newPhase )
	{
		switch ( newPhase )
		{
			case 0:
				replayPanel.setPosition( 0, size.y );
				break;
				
			case 1:
				replayPanel.setPosition( 0, size.y - replayAnim.getY() - replayAnim.getHeight2() );
				break;
				
			case 2:
				switch ( phase )
				{
					case 1:
					case 2:
						return;
					default:
						// Rising to the strip uses the hide button's height as the rate; the other
						// slides use the panel's height.
						scroller.setRate( -hideButton.getHeight2() );
						break;
				}
				break;
				
			case 3:
				switch ( phase )
				{
					case 3:
					case 4:
						return;
					default:
						scroller.setRate( -replayPanel.getHeight2() );
						break;
				}
				break;
				
			case 4:
				replayPanel.setPosition( 0, size.y - replayPanel.getHeight2() );
				break;

			case 5:
				switch ( phase )
				{
					case 0:
					case 5:
						return;
					default:
						scroller.setRate( replayPanel.getHeight2() );
						break;
				}
				break;
				
			case 6:
				switch ( phase )
				{
					case 1:
					case 6:
						return;
					default:
						scroller.setRate( replayPanel.getHeight2() );
						break;
				}
				break;
		}

		replayPanel.setVisible( newPhase != 0 );
		phase = newPhase;
		
		switch ( phase )
		{
			case 1:
			case 5:
			case 6:
				hideButton.setFrame( 1 );
				break;

			case 2:
			case 3:
			case 4:
				hideButton.setFrame( 0 );
				break;
		}
	}
	
	/**
	 * Adjusts the requested mode to replayData's current sequence: mode 1 becomes 3 while on
	 * sequence 1 or 3, and on sequence 0 modes 0 and 2 only hide it. For example, sequence 2 with
	 * mode 0 shows sequence 0, hidden.
	 */
	private final void setPlayerMode( byte mode )
	{
		switch ( replayData.getSequence() )
		{
			case 1:
			case 3:
				if ( mode == 1 )
					mode = 3;
				break;

			case 0:
				switch ( mode )
				{
					case 0:
					case 2:
						replayData.setVisible( false );
						return;
				}
				break;
		}
		
		replayData.setVisible( mode != 0 );
		replayData.setSequence( mode );
	}
	
	/**
	 * A key skips ahead only outside setState, and only once timer ≤ timerThreshold; in state 9
	 * (5500 and 4000) that is after 1500.
	 */
	private final void checkTimeout()
	{
		if ( !busy && timer <= timerThreshold )
			advance();
	}
	
	/**
	 * Builds the static sprites that every constructor adds to its display, so it must run before
	 * the first MatchScreen is made.
	 */
	public static final void loadAssets()
	{
		// collect any unused garbage
		System.gc();
		
		fieldControl = new ImageSprite( "/field_ctl.png" );
		fieldControlAlt = new ImageSprite( fieldControl );
		fieldControlAlt.setAnchor( 2 );
		
		if ( GameMIDlet.isLowMemory() )
		{
			skyLayer = new FillWidget( 0x2aa7ff );
			
			// In low memory the pitch is a 176x56 group: three solid bands 4, 31 and 21 px tall,
			// copies of /grass.png at these x, y pairs, and /mud.png centred 2 px down.
			final int [][] GRASS_MAP =
			{
				{  13,  0 },
				{ 131,  0 },
				{   0,  1 },
				{ 118,  1 },
				{ 145,  1 },
				{  30,  6 },
				{ -12,  9 },
				{ 112, 10 },
				{ 132, 15 },
				{   0, 20 },
				{  15, 22 },
				{ 101, 27 },
				{  14, 32 },
				{   7, 36 },
				{  59, 40 },
				{ 145, 41 }
			};
			
			final WidgetGroup vg = new WidgetGroup( GRASS_MAP.length + 4 );
			pitch = vg;
			
			vg.setSize( 176, 56 );

			final FillWidget first = new FillWidget( 0x0d6d02 );
			first.setSize( 176, 4 );
			vg.add( first );
			
			final FillWidget second = new FillWidget( 0x107a04 );
			second.setSize( 176, 31 );
			second.setPosition( 0, 4 );
			vg.add( second );
			
			final FillWidget third = new FillWidget( 0x128005 );
			third.setSize( 176, 21 );
			third.setPosition( 0, 35 );
			vg.add( third );
			
			final ImageSprite source = new ImageSprite( "/grass.png" );
			
			for ( byte i = 0; i < GRASS_MAP.length; ++i )
			{
				final ImageSprite sprite = new ImageSprite( source );
				
				sprite.setPosition( GRASS_MAP[ i ][ 0 ], GRASS_MAP[ i ][ 1 ] );
				vg.add( sprite );
			}
			
			final ImageSprite source2 = new ImageSprite( "/mud.png" );
			source2.setPosition( ( 176 - source2.getWidth2() ) >> 1, 2 );
			vg.add( source2 );
		}
		else
		{
			skyLayer = new FillWidget( new ImageSprite( "/sky.png" ) );
			pitch = new ImageSprite( "/field_cb.png" );
		}
		
		crowd = new FillWidget( new ImageSprite( "/crowd.png" ) );
		
		// ad_0 and ad_1 alternate along the crowd band.
		adImages = new ImageSprite[ 2 ];
		
		for ( byte i = 0; i < adImages.length; ++i )
			adImages[ i ] = new ImageSprite( "/ad_" + i + ".png" );

		goalNet = new ImageSprite( "/goal_net.png" );
		goalNet.alignOffset( Graphics.HCENTER | Graphics.BOTTOM );

		// The goal frame, hud, is the left post, bar and right post side by side; it is sized to
		// span all three and anchored at its bottom centre.
		final ImageSprite postLeft = new ImageSprite( "/post_left.png" );
		final ImageSprite postRight = new ImageSprite( "/post_right.png" );
		final ImageSprite bar = new ImageSprite( "/bar.png" );
		
		bar.setPosition( postLeft.getWidth2(), 0 );
		postRight.setPosition( bar.getX() + bar.getWidth2(), 0 );
		
		hud = new WidgetGroup( 3 );
		hud.setSize( postRight.getX() + postRight.getWidth2(), postRight.getHeight2() );
		
		hud.add( postLeft );
		hud.add( postRight );
		hud.add( bar );
		
		hud.alignOffset( Graphics.HCENTER | Graphics.BOTTOM );
		
		message = new ResultBanner( GameMIDlet.getFont( 1 ) );
		
		replayData = new AnimatedSprite( "/" + ( GameMIDlet.isLowMemory() ? "replay_low.dat" : "replay.dat" ), "/replay" );
		
		netImage = new ImageSprite( "/net.png" );
		netImage.alignOffset( Graphics.HCENTER | Graphics.VCENTER );
		
		// The larger replay images need enough memory plus a screen 230 px tall or pointer input,
		// the same height and pointer test setState(10) uses to open the panel fully.
		final String prefix = "/" + ( !GameMIDlet.isLowMemory() && ( GameScreen.screenHeight >= 230 || GameScreen.getInstance().hasPointerEvents() ) ? "replay" : "replay_low" );

		replayPanel = new ActorGroup( 6 );
		
		final ImageSprite rewindImage = new ImageSprite( prefix + "_left.png" );
		replayRight = new ImageSprite( prefix + "_right_l.png" );
		replayRightSmall = new ImageSprite( prefix + "_right_s.png" );
	
		replayIcon = new AnimatedSprite( "/replay_icon.dat", "/replay_icon" );
		
		if ( GameMIDlet.isLowMemory() || ( GameScreen.screenHeight < 230 && !GameScreen.getInstance().hasPointerEvents() ) )
			hideButton = new AnimatedSprite( "/hide_low.dat", "/hide_low" );
		else
			hideButton = new AnimatedSprite( "/hide.dat", "/hide" );
		
		if ( GameMIDlet.isLowMemory() )
			replayAnim = new AnimatedSprite( "/replay_anim_low.dat", "/replay_anim" );
		else
			replayAnim = new AnimatedSprite( "/replay_anim.dat", "/replay_anim" );
		
		// Panel layout: hideButton on the left, replayAnim to its right with replayIcon centred
		// over it, rewindImage below them, and both right-hand images at one spot beside
		// rewindImage. The panel's size spans them all.
		replayIcon.setPosition( ( ( replayAnim.getWidth2() - replayIcon.getWidth2() ) >> 1 ) + hideButton.getWidth2(), 0 );
		hideButton.setPosition( 0, replayIcon.getHeight2() >> 1 );
		replayAnim.setPosition( hideButton.getWidth2(), hideButton.getY() );
		rewindImage.setPosition( 0, replayAnim.getY() + replayAnim.getHeight2() );
		
		replayRight.setPosition( rewindImage.getWidth2(), rewindImage.getY() );
		replayRightSmall.setPosition( replayRight.getPosition() );
		
		replayPanel.setSize( replayRightSmall.getX() + replayRightSmall.getWidth2(), rewindImage.getY() + rewindImage.getHeight2() );
		replayPanel.add( hideButton );
		replayPanel.add( replayIcon );
		replayPanel.add( replayAnim );
		replayPanel.add( rewindImage );
		replayPanel.add( replayRight );
		replayPanel.add( replayRightSmall );
	}

	public final void onDrag( int x, int y )
	{
		// ignore
	}

	/**
	 * In replay states, a press on the panel's top row sends 42 if it is on the hide button. Lower
	 * down, (x - 6 + 14) / 15 picks a button: x 0 to 6 sends 48, x 7 to 21 sends 49, and so on up
	 * to x 67 to 81 for 53. Further right, 54 is sent only while replayRightSmall shows; any other
	 * press sends 8.
	 */
	public final void onPress( int x, int y )
	{
		switch ( state )
		{
			case 10:
			case 11:
			case 12:
			case 13:
				if ( replayPanel.contains( x, y ) )
				{
					x -= replayPanel.getX();
					y -= replayPanel.getY();
					
					if ( y < replayRight.getY() )
					{
						if ( x <= hideButton.getWidth2() )
							onKeyPressed( 42 );
						break;
					}
					
					// buttons are 15 pixels wide, starting 6 pixels in
					final int button = ( x - 6 + 15 - 1 ) / 15;
					
					if ( button < 6 )
					{
						onKeyPressed( 48 + button );
						break;
					}
					
					if ( replayRightSmall.isVisible() )
						onKeyPressed( 54 );
					break;
				}
				/* FALLTHRU */
			default:
				onKeyPressed( 8 );
				break;
		}
	}

	public final void onRelease( int x, int y )
	{
		// ignore
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Emits and updates a fixed pool of particles.
 */
public final class ParticleEmitter extends Widget implements Updatable
{
	/** Pool of particles of various kinds, from which we have a max. */
	private final Projectile[] particles;

	/** The number of active particles. */
	private short count;
	
	/** Timer per particle spawn. */
	private short spawnTimer;
	
	/** Amount taken from the rate counter in the current update. */
	private int gravityStep;

    /** Rate counter consumed on each update. */
	private final RateCounter gravity = new RateCounter(20);

	/** Default constructor. */
	public ParticleEmitter()
	{
		// The emitter covers the whole screen; spawn and target positions are taken from this
		// size.
		setSize(GameScreen.screenWidth, GameScreen.screenHeight);
		
		// Fill the particle pool.
		particles = new Projectile[300];
		// All 300 particles are made up front, so spawning never allocates.
		for (short i = 0; i < 300; i++)
		{
			particles[i] = new Projectile(this);
		}
	}

	// Implementation of the Widget method.
	protected final void paintContent(Graphics g)
	{
		for (short i = 0; i < count; i++)
		{
			particles[i].paint(g);
		}
	}

	// Implementation of the Updatable method.
	public final void update(int delta)
	{
		// Stored for the current update only; each particle adds it to its vertical rate.
		gravityStep = gravity.consume(delta);
		// Periodically spawn a new particle at the bottom edge.
		spawnTimer -= delta;
		if (spawnTimer <= 0)
		{
			// At most one particle is spawned per update, every 300 time units.
			spawnTimer = 300;
			// Compute a random spawn point.
			int x = MathUtil.nextInt(size.x);
			int y = size.y;
			spawn(new Point(x, y), (byte) 1);
		}
		// Update all active particles.
        final short originalCount = count;
        // Particles that die during their update lower count by removing the last one, so the loop
        // bound shrinks as it runs.
        for (short i = 0; i < count; ++i)
        {
        	particles[i].update(delta);
        }
        // If any particle was removed during the update.
        if (originalCount != count)
        {
        	// Bring down whatever particles have died.
        	this.compact();
        }
	}
	
	/**
	 * Compacts the registry of particles: live ones are moved to the front,
	 * dead ones to the back.
	 */
	private final void compact()
	{
		// Scans from the top end, swapping live particles down into dead slots at the front.
		short e = 299;
		// For each entity.
		for (short i = 0; i < 300; ++i)
		{
			// If the entity is dead.
			if (Projectile.kindOf(particles[i]) == 0)
			{
				// Advance the other side, until we find a non-empty entity.
				for (; e > i; --e)
				{
					if (Projectile.kindOf(particles[e]) != 0)
					{
						// Swap entities to maintain entity balance: used to the
						// left, unused to the right.
						Projectile temp = particles[i];
						particles[i] = particles[e];
						particles[e] = temp;
						break;
					}
				}
			}
		}
		// We have found the new partition.
		count = e;
	}

	/**
	 * Launches a new particle at the specified origin.
	 * @param origin The origin of this particle.
	 * @param kind The kind of particle that will be generated.
	 */
	private final void spawn(Point origin, byte kind)
	{
		// Only spawn while the pool has room.
		if (count < 300)
		{
			switch (kind)
			{
				case 1:
				{
					// Shoot each particle at a random destination.
					int tickCount = 1000 + MathUtil.nextInt(4000);
					int destX = MathUtil.nextInt(size.x);
					// Aim at a random height in the middle band of the area.
					int destY = (size.y >> 2)
						+ MathUtil.nextInt(size.y >> 1);
					// Move in a straight line from the origin to the destination.
					Projectile.launch(particles[count], origin,
							((destX - origin.x) * 1000) / tickCount,
							((destY - origin.y) * 1000) / tickCount,
							kind, tickCount);
					break;
				}
				case 2:
				{
					// A particle that stays in place.
					Projectile.launch(particles[count], origin, 0, 0, kind,
							100 + MathUtil.nextInt(900));
					break;
				}
				case 3:
				{
					// Scatter in a random direction.
					int tickCount = 1000 + MathUtil.nextInt(4000);
					Projectile.launch(particles[count], origin,
							((-40 + MathUtil.nextInt(80)) * 1000) / tickCount,
							((-80 + MathUtil.nextInt(80)) * 1000) / tickCount,
							kind, tickCount);
					break;
				}
				default:
				{
					// An unknown kind launches nothing and leaves count unchanged.
					return;
				}
			}
			// We expanded the ensemble.
            count++;
		}
    }

    /**
	 * Spawns a burst of dust particles at the given origin.
	 * @param origin The origin of the burst.
     */
	private final void burst(Point origin)
	{
		// Spread into 30 separate pieces.
		for (short i = 0; i < 30; i++)
		{
			// Stops early once the pool holds 300 particles.
			spawn(origin, (byte) 3);
		}
	}
	
	/** Drops the last active particle from the count. */
	private final void removeLast()
	{
		// Keeps the count in step when a particle leaves the active range; update then compacts
		// the pool.
		count--;
	}

	static void spawnOn(ParticleEmitter e, Point o, byte kind) { e.spawn(o, kind); }
	static void burstOn(ParticleEmitter e, Point o) { e.burst(o); }
	static void removeLastOf(ParticleEmitter e) { e.removeLast(); }
	static int getGravityStep(ParticleEmitter e) { return e.gravityStep; }
	// particles falling below the screen-sized emitter end
	static Point getTarget(ParticleEmitter e) { return e.size; }
}

/*
 * Draws and moves one small coloured particle that a ParticleEmitter owns. launch sets the
 * per-axis rates, position, kind, lifetime, size and colour. Each update moves the particle by the
 * RateCounters, adds the owner's gravity step to its vertical rate and counts its lifetime down.
 * When the lifetime ends, or the particle drops below the owner's target y, the owner is told to
 * remove it and the particle hides itself. Kind 1 also spawns a kind-2 particle every 100 time
 * units and calls burstOn when it ends. Kind 0 marks an idle particle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Projectile extends Widget implements Updatable {

    private short lifetime;
    private short flashTimer;
    private final RateCounter xAcc = new RateCounter();
    private final RateCounter yAcc = new RateCounter();
    private byte kind;
    private int color;
    private final ParticleEmitter owner;

    Projectile(ParticleEmitter owner) {
        this.owner = owner;
    }

    private final void start(Point origin, int velX, int velY, byte type, int life) {
        xAcc.setRate(velX);
        yAcc.setRate(velY);
        setPosition(origin);
        kind = type;
        lifetime = (short) life;
        setVisible(true);

        // A kind other than 1 to 3 keeps the size and colour from its previous launch.
        switch (kind) {
            case 1:
                flashTimer = 100;
                color = MathUtil.nextInt(0xFFFFFF);
                setSize(3, 2);
                break;
            case 2:
                color = 0xFFFFFF;
                setSize(1, 2);
                break;
            case 3:
                color = MathUtil.nextInt(0xFFFFFF);
                setSize(2, 3);
                break;
        }
    }

    public final void paint(Graphics g) {
        if (visible) {
            // scratchPoint is offset by the position only for the draw and restored afterwards, so
            // it is left as it was found.
            scratchPoint.translate(position);
            paintContent(g);
            scratchPoint.untranslate(position);
        }
    }

    protected final void paintContent(Graphics g) {
        g.setColor(color);
        g.fillRect(scratchPoint.x, scratchPoint.y, size.x, size.y);
    }

    public final void update(int dt) {
        // Case 1 has no break, so after its spawn check it runs the same movement and lifetime
        // code as kinds 2 and 3.
        switch (kind) {
            case 1:
                flashTimer -= dt;
                if (flashTimer <= 0) {
                    flashTimer = 100;
                    ParticleEmitter.spawnOn(owner, position, (byte) 2);
                }
            case 2:
            case 3:
                // Width and height swap every frame, for example 3x2 becomes 2x3 and then 3x2
                // again.
                setSize(size.y, size.x);
                lifetime -= dt;
                if (lifetime <= 0) {
                    ParticleEmitter.removeLastOf(owner);
                    if (kind == 1) ParticleEmitter.burstOn(owner, position);
                    setVisible(false);
                    // Kind 0 makes later update calls return at the default case, and kindOf then
                    // returns 0.
                    kind = 0;
                    return;
                }
                
                translate(xAcc.consume(dt), yAcc.consume(dt));
                // The owner's gravity step is added to the vertical rate every frame.
                yAcc.setRateAndReset(yAcc.getRate() + ParticleEmitter.getGravityStep(owner), false);
                // Setting lifetime to 0 here does not hide the particle yet. The next update ends
                // it through the lifetime check.
                if (position.y > ParticleEmitter.getTarget(owner).y) lifetime = 0;
                return;
            default:
                return;
        }
    }

    static byte kindOf(Projectile p) {
        return p.kind;
    }

    static void launch(Projectile p, Point origin, int velX, int velY, byte type, int life) {
        p.start(origin, velX, velY, type, life);
    }
}

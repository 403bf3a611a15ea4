package unnamed;

/**
 * Callback pair: a time step in milliseconds and a directional step.
 */
public interface Ticker {

    public void onTick(int dt);

    public void onStep(int direction);
}

package unnamed;

/**
 * Callback pair: a key pressed and a key released, each with its (mapped) key code.
 */
public interface KeyHandler {

    public void onKeyPressed(int keyCode);

    public void onKeyReleased(int keyCode);
}

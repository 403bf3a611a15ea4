/*
 * Contract for objects holding a byte mode that update advances.
 */
package unnamed;

public interface StateListener {

	public abstract void setMode(byte mode);

	public abstract void update(int delta);

	public abstract byte getMode();
	
}

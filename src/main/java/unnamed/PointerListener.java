package unnamed;

public interface PointerListener {
	void onPress (int x, int y);
	void onDrag (int x, int y);
	void onRelease (int x, int y);
}

/*
 * Receives item press and selection callbacks; shown callers pass null lists.
 */
package unnamed;

public interface ItemListener {
	void onItemPressed (SelectableList selectable, int id, int option);
	void onItemSelected (SelectableList selectable, int id, int option);
}

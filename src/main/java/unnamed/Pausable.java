/*
 * Lets main forward application pause and resume to one registered screen.
 */
package unnamed;

public interface Pausable {
	void onPause();
	void onResume();
}

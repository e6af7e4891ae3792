/*
 * Callbacks fired when an operation starts, succeeds or fails.
 */
package app.raltator;

public interface ProgressListener {
	public void onStart();
	public void onSuccess();
	public void onFailure();
}

/*
 * Reruns the availability check between RaltaTor.beginOperation and endOperation, the latter in
 * finally so it always runs; when initialized, success is notified only if an installation exists,
 * otherwise availability is cleared.
 */
package app.raltator;

final class ReloadThread extends Thread
{
	@Override
	public final void run()
	{
		RaltaTor.beginOperation();

		try {
			if (RaltaTor.initialized) {
				RaltaTor.available = true;

				if (RaltaTor.hasInstallation()) {
					RaltaTor.notifySuccess();
				}
				else {
					RaltaTor.available = false;
				}
				
				RaltaTor.finishOperation();
			}
			else {
				try {
					throw new ApiException(ApiException.SETUP, "0");
				}
				catch (ApiException exc) {
					exc.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			RaltaTor.endOperation();
		}
	}
}

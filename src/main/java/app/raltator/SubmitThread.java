/*
 * Runs RaltaTor.submitOnlineScore between beginOperation and endOperation, the latter in finally;
 * the listener sees only onStart, and the outcome shows as notifySuccess or cleared availability
 * before finishOperation.
 */
package app.raltator;

final class SubmitThread extends Thread
{	
	@Override
	public final void run()
	{
		RaltaTor.beginOperation();

		try {
			if (RaltaTor.initialized) {
				RaltaTor.available = true;
				RaltaTor.listener.onStart();

				if (RaltaTor.submitOnlineScore()) {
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

/*
 * Runs RaltaTor.fetchRaltaTor between beginOperation and endOperation, the latter in finally,
 * telling the listener onStart and then onSuccess or onFailure.
 */
package app.raltator;

final class RequestThread extends Thread
{
	@Override
	public final void run()
	{
		RaltaTor.beginOperation();

		try
		{
			if(RaltaTor.initialized) {
				// Availability is set before the fetch and cleared only when fetchRaltaTor
				// returns false.
				RaltaTor.available = true;
				RaltaTor.listener.onStart();
				
				if (RaltaTor.fetchRaltaTor()) {
					RaltaTor.listener.onSuccess();
					RaltaTor.notifySuccess();
				}
				else {
					RaltaTor.listener.onFailure();
					RaltaTor.available = false;
				}
				
				RaltaTor.finishOperation();
			}
			else {
				// ApiException is a Throwable, not an Exception, so it needs its own catch; this
				// prints code 0 and skips finishOperation.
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

package app.raltator;

final class InitThread extends Thread
{
	@Override
	public final void run()
	{
		// beginOperation runs before the try, so endOperation must follow even when initialize
		// fails.
		RaltaTor.beginOperation();

		// Any Exception from initialize is printed, not rethrown, so endOperation is reached
		// afterwards.
		try
		{
			RaltaTor.initialize();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		RaltaTor.endOperation();
	}
}

package app.raltator;

final class InitThread extends Thread
{
	@Override
	public final void run()
	{
		// beginOperation runs before the try, so endOperation must follow even when initSession
		// fails.
		RaltaTor.beginOperation();

		// Any Exception from initSession is printed, not rethrown, so endOperation is reached
		// afterwards.
		try
		{
			RaltaTor.initSession();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		RaltaTor.endOperation();
	}
}

/*
 * One-shot flag, initially ready; take returns the current state and clears it, reset sets it
 * back.
 */
package app.raltator;

final class PendingFlag
{
	boolean ready;
	
	PendingFlag()
	{
		ready = true;
	}
	
	static boolean take(PendingFlag flag)
	{
		final boolean r = flag.ready;
		flag.ready = false;
		return r;
	}
	
	static void reset(PendingFlag flag)
	{
		flag.ready = true;
	}
}

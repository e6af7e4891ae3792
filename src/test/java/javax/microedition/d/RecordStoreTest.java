package javax.microedition.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.concurrent.Callable;

import javax.microedition.InSandbox;
import javax.microedition.host.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest
{
	/**
	 * Each body runs in a fresh load of the layer classes, so the second one can only find the
	 * records on disk.
	 */
	@Test
	public void recordsSurviveAFreshLoadAndDeleteRemovesThem() throws Exception
	{
		InSandbox.call(Write.class.getName());
		InSandbox.call(ReadAndDelete.class.getName());
	}

	public static final class Write implements Callable<Void>
	{
		@Override
		public Void call() throws Exception
		{
			HostActivity.ms_Activity = Robolectric.buildActivity(Activity.class).setup().get();
			RecordStore store = RecordStore.openRecordStore("SYSDATA", true);
			store.addRecord(new byte[]{1, 2, 3, 9}, 3);
			store.addRecord(new byte[]{7}, 1);
			store.closeRecordStore();
			return null;
		}
	}

	public static final class ReadAndDelete implements Callable<Void>
	{
		@Override
		public Void call() throws Exception
		{
			HostActivity.ms_Activity = Robolectric.buildActivity(Activity.class).setup().get();
			RecordStore store = RecordStore.openRecordStore("SYSDATA", false);
			assertEquals(2, store.getNumRecords());
			assertArrayEquals(new byte[]{1, 2, 3}, store.getRecord(1));
			assertArrayEquals(new byte[]{7}, store.getRecord(2));
			store.closeRecordStore();

			RecordStore.deleteRecordStore("SYSDATA");

			try
			{
				RecordStore.openRecordStore("SYSDATA", false);
				fail("a deleted store must not open without create");
			}
			catch(RecordStoreException expected)
			{
				
			}

			return null;
		}
	}
}

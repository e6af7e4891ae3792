package javax.microedition.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import javax.microedition.LayerTestRunner;
import javax.microedition.host.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LayerTestRunner.class)
public class RecordStoreTest
{
	@Test
	public void recordsSurviveReopenAndDeleteRemovesThem() throws Exception
	{
		HostActivity.ms_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordStore store = RecordStore.openRecordStore("SYSDATA", true);
		store.addRecord(new byte[]{1, 2, 3, 9}, 3);
		store.addRecord(new byte[]{7}, 1);
		store.closeRecordStore();

		store = RecordStore.openRecordStore("SYSDATA", false);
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
	}
}

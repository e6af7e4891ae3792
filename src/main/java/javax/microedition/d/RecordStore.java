package javax.microedition.d;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.host.HostActivity;

/**
 * A named list of byte records, ids from 1. Each store is one file in the app's files dir: the
 * record count, then each record as its length and bytes. Every add rewrites the file, so records
 * survive a restart.
 */
public final class RecordStore
{
	private final File file;
	private final ArrayList records = new ArrayList();

	private RecordStore(File file)
	{
		this.file = file;
	}

	private static File fileFor(String name)
	{
		return new File(HostActivity.ms_Activity.getFilesDir(), "rms-" + name);
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException, IOException
	{
		RecordStore store = new RecordStore(fileFor(name));

		if(store.file.exists())
		{
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));

			try
			{
				int count = in.readInt();

				for(int i = 0; i < count; i++)
				{
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.add(data);
				}
			}
			finally
			{
				in.close();
			}
		}
		else if(create)
		{
			store.write();
		}
		else
		{
			throw new RecordStoreException("Record store not found: " + name);
		}

		return store;
	}

	public static void deleteRecordStore(String name) throws RecordStoreException
	{
		if(!fileFor(name).delete())
			throw new RecordStoreException("Record store not found: " + name);
	}

	public int getNumRecords()
	{
		return records.size();
	}

	public byte[] getRecord(int id)
	{
		return (byte[]) records.get(id - 1);
	}

	/**
	 * Stores the first length bytes of data and returns the new record's id.
	 */
	public int addRecord(byte[] data, int length) throws IOException
	{
		byte[] record = new byte[length];
		System.arraycopy(data, 0, record, 0, length);
		records.add(record);
		write();

		return records.size();
	}

	public int getSizeAvailable()
	{
		return (int) Math.min(Integer.MAX_VALUE, file.getParentFile().getUsableSpace());
	}

	public void closeRecordStore()
	{
		
	}

	private void write() throws IOException
	{
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));

		try
		{
			out.writeInt(records.size());

			for(int i = 0; i < records.size(); i++)
			{
				byte[] data = (byte[]) records.get(i);
				out.writeInt(data.length);
				out.write(data);
			}
		}
		finally
		{
			out.close();
		}
	}
}

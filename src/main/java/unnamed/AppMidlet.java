/*
 * Base MIDlet that picks a numeric platform code when it is built, runs one game instance through
 * the MIDlet lifecycle, switches screens under a static lock, and wraps the record store as
 * fixed-size files of Persistable slots. The platform code comes from matching the lowercased
 * microedition.platform property against hint substrings, or else from probing for vendor classes
 * in a fixed order; a non-negative id from the subclass skips both steps. startApp stores the
 * static instance, creates the GameScreen, calls the subclass initGame and starts the screen
 * thread, so getInstance, getPlatform and showScreen need startApp to have run first. saveRecord
 * and loadRecord reject a store that does not exist, so ensureRecords has to create it first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class AppMidlet extends MIDlet
{
	/**
	 * Guards screen switches; showScreen changes the screen only while it holds this lock.
	 */
	protected static final ThreadLock lock;
	protected static byte currentScreenId;
	protected static String[] stringTable;
	/**
	 * Frame period passed to GameScreen.create on first start; it is narrowed to short, so periods
	 * above 32767 wrap.
	 */
	protected final short frameLimitMs;
	protected static AppMidlet instance;	

	/**
	 * Row index into the hints table used in the constructor; 0 when neither the property nor the
	 * class probe matched.
	 */
	public final byte platform;
	protected GameScreen display;

	protected final void loadStringTable(int count, String path)
	{
		readResource(path, new StringTableLoader(this, count));
	}

	/**
	 * The -1 asks for platform detection, and 100 is the frame period in milliseconds.
	 */
	public AppMidlet()
	{
		this(-1, 100);
	}

	protected AppMidlet(final int id, final int period)
	{
		frameLimitMs = (short)period;
		byte code = 0;

		// Any negative id means detect; zero or above is used as the code unchanged.
		if (id < 0)
		{
			//detect device by system property
			final String prop = System.getProperty("microedition.platform");
			byte j;

			if (prop != null)
			{
				//try to guess platform
				final String[][] hints = new String[][]
				{
					new String[0],
					{"nokia"},
					{"mot-", "motorola"},
					{"samsung", "sec-"},
					{"lg-"},
					{"sonyericsson"},
					{"sie-", "benq-"},
					{"intent", "htc"},
					{"rim"},
					{"vodafone"},
					new String[0]
				};

				final String lower = prop.toLowerCase();
				j = 0;

				// Rows are tried in index order and the loop ends once code is nonzero, so the
				// earlier row wins when two rows match.
				while ((j < hints.length) && (code == 0)) //try to guess
				{
					int k = 0;

					while (k < hints[j].length) //search for hints
					{
						if (lower.indexOf(hints[j][k]) >= 0)
						{
							//remember the matching platform
							code = j;
							break;
						}

						k++;
					}

					j++;
				}
			}

			// Also reached when the property is null or matched no row; the first code in pri
			// whose probe succeeds wins, and if none succeeds the platform stays 0.
			if (code == 0) //try detecting available platform
			{
				//check supported platforms in certain order, codes index the hints table above
				final byte[] pri = new byte[]
				{
					4,
					3,
					6,
					2,
					5,
					9
				};

				j = 0;

				while (j < pri.length)
				{
					if (isPlatformAvailable(pri[j]))
					{
						//such capabilities available, store and go on
						code = pri[j];
						break;
					}

					j++;
				}
			}
		}
		else //trust what program suggests
			code = (byte)id;

		platform = code;		
	}

	/**
	 * One loadable class from the list is enough to return true; codes 0 and 1 return false
	 * without probing.
	 */
	private final boolean isPlatformAvailable(final byte id)
	{
		String[] hints = null;

		switch (id)
		{
		case 4:
			hints = new String[]
			{
				"mmpp.media.BackLight",
				"mmpp.lang.MathFP",
				"mmpp.media.MediaPlayer",
				"mmpp.phone.ContentsManager",
				"mmpp.microedition.lcdui.TextFieldX"
			};

			break;

		case 2:
			hints = new String[]
			{
				"com.motorola.phonebook.PhoneBookRecord",
				"com.motorola.phone.Dialer",
				"com.motorola.multimedia.Lighting",
				"com.motorola.extensions.ScalableImage",
				"com.motorola.funlight.FunLight",
				"com.motorola.pim.Contact",
				"com.motorola.graphics.j3d.ActionTable"
			};

			break;

		case 6:
			hints = new String[]
			{
				"com.siemens.mp.lcdui.Image",
				"com.siemens.mp.game.Light",
				"com.siemens.mp.io.Connection",
				"com.siemens.mp.wireless.messaging.MessageConnection"
			};

			break;

		case 5:
			hints = new String[]
			{
				"com.sonyericsson.mmedia.AMRPlayer",
				"com.sonyericsson.util.TempFile"
			};

			break;

		case 3:
			hints = new String[]
			{
				"com.samsung.util.Acceleration",
				"com.samsung.util.AudioClip",
				"com.samsung.immersion.VibeTonz"
			};

			break;

		case 9:
			hints = new String[]
			{
				"com.vodafone.v10.system.device.DeviceControl"
			};

			break;
		
		case 0:
		case 1:
			return false;

		default:
			break;
		}

		int i = 0;

		while (i < hints.length) //check that each class is available for loading
		{
			try
			{
				// Class.forName throws when the class is absent, and the catch moves on to the
				// next name.
				Class.forName(hints[i]);
				return true;
			}
			catch (Exception ex) 
			{
				i++;
			}
		}

		return false;
	}

	/**
	 * With records > 0, true only if the store exists and holds exactly that many records; with
	 * records <= 0, true if the store is listed at all. A failure while opening ends the search
	 * with false.
	 */
	public static final synchronized boolean hasRecords(final String name, final int records)
	{
		// listRecordStores returns null when the suite owns no stores.
		final String[] names = RecordStore.listRecordStores();

		if (names != null)
		{
			int i = 0;

			while (i < names.length)
			{
				if (names[i].equals(name))
				{
					RecordStore rs = null;

					try
					{
						if (records > 0)
						{
							rs = RecordStore.openRecordStore(name, false);
							//return num of actual records equal required amount
							return rs.getNumRecords() == records; //open exist one
						}
						else
						{
							//the RS itself is there
							return true;
						}
					}
					catch (Exception ex) { break; }
					finally
					{
						// Runs after the return above too, so the store opened for counting is
						// closed once its count is read.
						if (rs != null)
						{
							try
							{
								rs.closeRecordStore();
							}
							catch (Exception ex) {}
						}
					}
				}

				i++;
			}
		}

		return false;
	}

	/**
	 * Returns false and keeps the data when the store already holds exactly records records.
	 * Otherwise it deletes any existing store, creates a new one with records empty records and
	 * returns true; a stored count of 3 with records 5 rebuilds the store with 5.
	 */
	public static final synchronized boolean ensureRecords(final String name, final int records)
	{
		try
		{
			RecordStore rs = null;

			try
			{
				if (hasRecords(name, 0))
				{
					rs = RecordStore.openRecordStore(name, false);

					if (records != rs.getNumRecords())
					{
						//different number of records, recreate
						rs.closeRecordStore();
						RecordStore.deleteRecordStore(name);
					}
					else
					{
						//still the same config
						return false;
					}
				}

				//need new ones
				rs = RecordStore.openRecordStore(name, true);

				// A fresh store gives record IDs from 1, so IDs 1 to records are the valid indices
				// for saveRecord and loadRecord.
				for (int i = 0; i < records; i++)
					rs.addRecord(null, 0, 0); //add null-records to store
			}
			catch (RecordStoreFullException ex) { throw ex; }
			catch (Exception ex)
			{
				throw ex;
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						rs.closeRecordStore();
					}
					catch (Exception ex) {}
				}
			}

			return true;
		}
		catch (Throwable thrown)
		{
			// sneakyThrow never returns; this throw only satisfies the compiler, and the caught
			// exception reaches the caller unchanged and undeclared.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The record is fully serialized in memory before the store opens, so a writeTo failure leaves
	 * the stored slot unchanged; setRecord then replaces record ID index in place.
	 */
	public static final synchronized void saveRecord(final String name, final int index, final Persistable record)
	{
		try
		{
			if (record == null)
				throw new NullPointerException(); //cannot write nothing
			else if (!hasRecords(name, 0))
				throw new RecordStoreNotFoundException();

			ByteArrayOutputStream bo;
			DataOutputStream out;
			RecordStore rs;

			bo = null;
			out = null;
			rs = null;

			try
			{
				bo = new ByteArrayOutputStream();
				out = new DataOutputStream(bo);
				record.writeTo(out); //write data
				out.flush();

				final byte[] data = bo.toByteArray(); //serialize

				rs = RecordStore.openRecordStore(name, false);
				rs.setRecord(index, data, 0, data.length);
			}
			catch (RecordStoreFullException ex)
			{
				throw new RecordStoreFullException();
			}
			catch (InvalidRecordIDException ex)
			{
				throw new InvalidRecordIDException();
			}
			finally
			{
				// Each close error is swallowed so the remaining closes still run and an exception
				// from the try block is not replaced.
				if (rs != null)
				{
					try
					{
						rs.closeRecordStore();
					}
					catch (Exception ex) {}

					rs = null;
				}

				if (bo != null)
				{
					try
					{
						bo.close();
					}
					catch (Exception ex) {}

					bo = null;
				}

				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception ex) {}

					out = null;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Fills record from the stored record at index; a null record or a missing store fails before
	 * anything is opened.
	 */
	public static final synchronized void loadRecord(final String name, final int index, Persistable record)
	{
		try
		{
			if (record == null)
				throw new NullPointerException(); //cannot load nothing
			else if (!hasRecords(name, 0))
				throw new RecordStoreNotFoundException();

			ByteArrayInputStream bi;
			DataInputStream in;
			RecordStore rs;

			bi = null;
			in = null;
			rs = null;

			try
			{
				rs = RecordStore.openRecordStore(name, false);
				// readFrom must read fields in the same order and types that the matching writeTo
				// wrote them.
				byte[] data = rs.getRecord(index);

				bi = new ByteArrayInputStream(data);
				in = new DataInputStream(bi);
				record.readFrom(in); //read data from saved record			
			}
			catch (InvalidRecordIDException ex)
			{
				throw ex;
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						rs.closeRecordStore();
					}
					catch (Exception ex) {}

					rs = null;
				}

				if (bi != null)
				{
					try
					{
						bi.close();
					}
					catch (Exception ex) {}

					bi = null;
				}

				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ex) {}

					in = null;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The resource is looked up through String's class, so only a path starting with '/' resolves
	 * from the root of the JAR.
	 */
	public static final synchronized void readResource(final String source, Persistable target)
	{
		InputStream is;
		DataInputStream in;

		is = null;
		in = null;

		try
		{
			//check that stream is ready
			is = source.getClass().getResourceAsStream(source);

			// A missing resource reaches the caller as a NullPointerException.
			if (is == null)
				throw new NullPointerException();

			in = new DataInputStream(is); //decode it
			target.readFrom(in); //read data into "pointer"
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ex) {}

					in = null;
				}

				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception ex) {}

					is = null;
				}
			}
			catch (Exception ex) {}
		}
	}

	public static AppMidlet getInstance()
	{
		return instance; //most simple singleton
	}

	protected void pauseApp()
	{
		if ((instance != null) && (display != null))
			display.hideNotify();
	}

	protected void startApp()
	{
		// The first start sets instance; a later startApp on the same object is treated as a
		// resume.
		if (instance != this) //we haven't been initialized yet
		{
			instance = this;
			display = GameScreen.create(frameLimitMs);

			try
			{
				// initGame runs before the screen thread starts; an exception from either destroys
				// the MIDlet.
				initGame(); //initialize the game
				display.startThread();
			}
			catch (Exception ex)
			{
				AppMidlet.forceDestroy();
			}
		}
		else
		{
			//already running, resumed after pause
			display.showNotify(); //just return to front
		}
	}

	/**
	 * Builds and shows screen index; failures while building it are swallowed.
	 */
	public static final synchronized void showScreen(final int index)
	{
		// If the lock is not acquired, the request is dropped and no switch happens; on success
		// currentScreenId takes advance's result, narrowed to byte.
		if (lock.acquire())
		{
			try
			{
				//clear input listeners before the switch
				GameScreen.setKeyHandler(null);
				// Old handlers are cleared before advance runs, so input that arrives during the
				// switch goes to none of them.
				GameScreen.setPointerHandler(null);
				GameScreen.setVisibilityListener(null);

				//advance to next screen
				currentScreenId = (byte)instance.advance(index);
			}
			catch (Exception ex)
			{
				//ignore failures of the switch
			}
			finally
			{
				lock.release();
			}
		}
	}

	/**
	 * Called with the requested screen index; its return value becomes currentScreenId.
	 */
	protected abstract int advance(final int index);
	protected abstract void initGame();

	/**
	 * Clearing instance means a new MIDlet object passes the first-start check in startApp again.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if ((instance != null) && (instance.display != null))
		{
			instance.display.stopThread();
			instance.display = null;
		}

		instance = null;
		notifyDestroyed();
	}

	/**
	 * Every exception is swallowed, including the NullPointerException raised when instance is
	 * null.
	 */
	public static final void forceDestroy()
	{
		try
		{
			instance.destroyApp(true);
		}
		catch (Exception ex) {}
	}

	public static byte getPlatform()
	{
		return instance.platform;
	}

	public static final String getString(int index)
	{
		return stringTable[index];
	}

	//rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so no checked-exception rules apply; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

	static
	{
		lock = new ThreadLock();
		// -1 means no screen has been shown yet, until showScreen stores advance's result.
		currentScreenId = -1;
	}
}

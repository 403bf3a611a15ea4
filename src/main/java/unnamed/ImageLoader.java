package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Helper class that loads images and performs a garbage collection beforehand.
 */
public final class ImageLoader
{
	/** Private constructor to prevent instantiation. */
	private ImageLoader()
    {
    }
    
	/**
	 * Loads an image and performs a garbage collection.
	 * @param path Path to the image resource. Must be non-null.
	 * @return The loaded image. This is never <code>null</code>.
	 */
	public final static Image loadImage(String path)
    {
		// The collection runs before each load so the image allocation has the most free heap.
		System.gc(); // Make room in the memory heap.
		try
		{
			return Image.createImage(path);
		}
		catch (Exception e)
		{
			// Load failures, including checked IO errors, leave as the original exception without
			// a throws clause.
			throw ImageLoader.<RuntimeException>rethrowUnchecked(e);
		}
    }

	/**
	 * Rethrows the given throwable unchanged, without declaring it.
	 * @param thrown The throwable to rethrow.
	 * @return Never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the checked throwable passes the compiler and
		// is thrown as is.
		throw (T) thrown;
	}
}

/*
 * Collects byte chunks into one array by growing it to the exact new length on each append, so
 * each call copies all earlier bytes again.
 */
package unnamed;

public final class ByteBuilder {
	private byte[] data;

	public final void append(final byte[] data, final int offset, final int bytes) {
		if (offset < 0 || bytes < 0)
			throw new IllegalArgumentException();

		if (bytes == 0)
			return;

		int oldBytes = 0;

		if (this.data != null) {
			oldBytes = this.data.length;
			final byte[] newData = new byte[oldBytes + bytes];
			System.arraycopy(this.data, 0, newData, 0, oldBytes);
			this.data = newData;
			System.gc();
		}
		else
			this.data = new byte[bytes];

		System.arraycopy(data, offset, this.data, oldBytes, bytes);
	}

	/**
	 * Returns the internal array itself, or null if no bytes were ever appended.
	 */
	public final byte[] toByteArray() {
		return data;
	}
}

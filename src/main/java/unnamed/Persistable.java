/*
 * Contract for objects that write their state to a data stream and read it back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable
{
	public void writeTo(final DataOutputStream dos) throws IOException;
	public void readFrom(final DataInputStream dis);
}

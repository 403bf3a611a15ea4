/*
 * Persistable that rebuilds AppMidlet.stringTable from a byte stream and writes nothing back.
 * readFrom turns each byte into a char, ends an entry at each newline, drops carriage returns and
 * turns a backslash into a line break inside the entry, stopping once stringCount entries are
 * stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

final class StringTableLoader implements Persistable {

    private final int stringCount;
    private final AppMidlet owner;

    StringTableLoader(final AppMidlet owner, final int stringCount) {
        this.owner = owner;
        this.stringCount = stringCount;
    }

    public final void writeTo(final DataOutputStream out) {
    }

    public final void readFrom(final DataInputStream in) {
        try {
            // An entry holds at most 2048 characters; a longer one overruns the buffer and the
            // error is rethrown.
            char[] cs = new char[2048];
            short index = 0;
            int length = 0;
            // The old table is dropped first so it is unreferenced while the new array is
            // allocated.
            AppMidlet.stringTable = null;
            AppMidlet.stringTable = new String[this.stringCount];

            try {
                while (index < this.stringCount) {
                    // Each byte becomes one char from 0 to 255; the bytes O, k, carriage return,
                    // newline give the entry "Ok".
                    char c = (char) in.readUnsignedByte();
                    switch (c) {
                        case '\n':
                            AppMidlet.stringTable[index++] = length > 0 ? new String(cs, 0, length) : "";
                            length = 0;
                            continue;
                        case '\r':
                            continue;
                        case '\\':
                            // A backslash in the data stands for a line break.
                            cs[length++] = '\n';
                            continue;
                        default:
                            cs[length++] = c;
                    }
                }
            } catch (EOFException e) {
                // Ending before stringCount entries are complete is rethrown, and text after the
                // last newline is never stored.
                if (index < this.stringCount) {
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves readFrom as the original throwable; entries
            // stored so far stay in the new table.
            throw rethrow(thrown);
        }

    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

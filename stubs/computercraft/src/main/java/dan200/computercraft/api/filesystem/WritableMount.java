// Stand-in for CC: Tweaked's WritableMount (see README).
package dan200.computercraft.api.filesystem;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface WritableMount extends Mount {
    /** Creates or truncates the file (and its folders). */
    WritableByteChannel openForWrite(String path) throws IOException;

    long getRemainingSpace() throws IOException;

    long getCapacity();
}

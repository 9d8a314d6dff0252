// Stand-in for CC: Tweaked's Mount (see README).
package dan200.computercraft.api.filesystem;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.util.List;

public interface Mount {
    boolean exists(String path) throws IOException;

    boolean isDirectory(String path) throws IOException;

    void list(String path, List<String> contents) throws IOException;

    long getSize(String path) throws IOException;

    SeekableByteChannel openForRead(String path) throws IOException;
}

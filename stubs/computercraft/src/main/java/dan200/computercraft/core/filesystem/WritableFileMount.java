// Stand-in for CC: Tweaked's WritableFileMount (see README).
package dan200.computercraft.core.filesystem;

import dan200.computercraft.api.filesystem.WritableMount;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

/** A folder on disk that holds at most capacity bytes of file contents. */
public final class WritableFileMount implements WritableMount {
    private final Path root;
    private final long capacity;

    public WritableFileMount(Path root, long capacity) {
        this.root = root.toAbsolutePath().normalize();
        this.capacity = capacity;
    }

    private Path resolve(String path) throws IOException {
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root)) throw new IOException("Access denied");
        return file;
    }

    @Override
    public boolean exists(String path) throws IOException {
        return Files.exists(resolve(path));
    }

    @Override
    public boolean isDirectory(String path) throws IOException {
        return Files.isDirectory(resolve(path));
    }

    @Override
    public void list(String path, List<String> contents) throws IOException {
        try (Stream<Path> files = Files.list(resolve(path))) {
            files.forEach(f -> contents.add(f.getFileName().toString()));
        }
    }

    @Override
    public long getSize(String path) throws IOException {
        Path file = resolve(path);
        return Files.isDirectory(file) ? 0 : Files.size(file);
    }

    @Override
    public SeekableByteChannel openForRead(String path) throws IOException {
        return Files.newByteChannel(resolve(path));
    }

    @Override
    public WritableByteChannel openForWrite(String path) throws IOException {
        Path file = resolve(path);
        Files.createDirectories(file.getParent());
        FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        return new WritableByteChannel() {
            @Override
            public int write(ByteBuffer src) throws IOException {
                if (src.remaining() > getRemainingSpace()) throw new IOException("Out of space");
                return channel.write(src);
            }

            @Override
            public boolean isOpen() {
                return channel.isOpen();
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    @Override
    public long getRemainingSpace() throws IOException {
        if (!Files.isDirectory(root)) return capacity;
        try (Stream<Path> files = Files.walk(root)) {
            // Used space here is the plain sum of file sizes; CC: Tweaked also charges folders and
            // counts each file at a fixed minimum size, so it reports less room left.
            long used = files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
            return Math.max(0, capacity - used);
        }
    }

    @Override
    public long getCapacity() {
        return capacity;
    }
}

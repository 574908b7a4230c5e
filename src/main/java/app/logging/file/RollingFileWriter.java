/*
 * Appends byte buffers to the file named by path and keeps it near a 10 MiB cap by truncating it
 * rather than keeping older copies. A call made while no stream is open only opens the file, and
 * later calls write to the open stream while bytesWritten tracks the size. When the count passes
 * the cap, or a write fails, the stream is closed, and the next call reopens the file.
 */
package app.logging.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RollingFileWriter {

    /**
     * The cap is 10,485,760 bytes. It is checked both when the file is reopened and after each
     * write.
     */
    private static final long kMaxLogFileBytes = 10 * 1024 * 1024;

    public long bytesWritten = 0;
    public FileOutputStream stream = null;
    public String path = "";

    public static class SingletonHolder {

        public static final RollingFileWriter instance = new RollingFileWriter();
    }

    public void close() {
        if (stream != null) {
            try {
                // The counter is reset before the close attempt, and stream is nulled after the
                // catch, so even a failed close leaves the writer ready to reopen.
                bytesWritten = 0;
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }

    public void write(byte[] buffer, final int length) {
        // A call without an open stream only opens the file; its data is not written.
        if (stream == null) {
            if (path.isEmpty()) {
                return;
            }
            try {
                final File file = new File(path);
                // An existing file within the cap is appended to, and the count resumes from its
                // size; a 4 MiB file resumes at 4,194,304.
                if (file.exists() && file.length() <= kMaxLogFileBytes) {
                    bytesWritten = file.length();
                    stream = new FileOutputStream(file, true);
                } else {
                    // A missing or oversized file is opened without append, which truncates it.
                    // Here close() does nothing because stream is null, and path is saved and
                    // restored around it.
                    final String oldPath = path;
                    close();
                    path = oldPath;
                    final File file1 = new File(path);
                    bytesWritten = 0;
                    stream = new FileOutputStream(file1);
                }
            } catch (FileNotFoundException e) {
            }
        } else {
            try {
                stream.write(buffer, 0, length);
                bytesWritten += length;
                // For example, 10,485,000 + 1,000 = 10,486,000 passes the cap, so the stream
                // closes and the next call starts the file over empty.
                if (bytesWritten > kMaxLogFileBytes) {
                    close();
                }
            } catch (IOException e) {
                close();
            }
        }
    }
}

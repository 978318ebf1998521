package cydarex.ejipt.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains the output and error streams of a child process (the compiler, or Deploy started by
 * DeployAdmin) while it runs, so that a full pipe never stalls it, and keeps what it wrote.
 */
final class _Monitor
{
    /**
     * StringBuffer is synchronized, so both readers may append to it at once. Lines of the two
     * streams can interleave.
     */
    private final StringBuffer _message = new StringBuffer();
    private final Thread[] _readers;

    _Monitor(Process process)
    {
        // Each stream gets its own thread. Reading one stream to its end first could stall the
        // child once it had filled the other pipe.
        _readers = new Thread[] {
            _read(process.getInputStream()),
            _read(process.getErrorStream())
        };
    }

    /**
     * Waits until both streams are at their end.
     */
    void
    _close()
    {
        for (int i=0; i < _readers.length; i++) {
            try {
                _readers[i].join();
            } catch (InterruptedException e) {
                // This restores the interrupt flag and stops waiting for the remaining readers, so
                // the message may still be incomplete.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    String
    _getMessage()
    {
        return _message.toString();
    }

    private Thread
    _read(final InputStream in)
    {
        Thread reader = new Thread() {
                public void
                run()
                {
                    // An IOException ends this reader silently. Lines already appended are kept.
                    try {
                        BufferedReader lines =
                            new BufferedReader(new InputStreamReader(in));
                        for (String line; (line = lines.readLine()) != null;) {
                            // Every line is stored with this platform's line separator, whatever
                            // the child ended it with.
                            _message.append(line).append(System.getProperty("line.separator"));
                        }
                        lines.close();
                    } catch (IOException e) {
                    }
                }
            };
        // As daemon threads, the readers never keep the JVM running if a child never closes its
        // streams.
        reader.setDaemon(true);
        reader.start();
        return reader;
    }
}

/*
 * Starts a separate JVM running the feed server source file, passes it the trust store settings
 * and a temporary copy of the draws, and collects its standard output lines for tests to inspect.
 * The constructor returns only once the process prints READY.
 */
package net.gallatia.ozlotto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the feed server stand-in (stubs/feed-server) as its own process on 127.0.0.1:443, over a
 * copy of the shipped draws that a test may change. The JVM reaches it through the hosts file and
 * trust store that the build's surefire settings name.
 */
final class FeedServer implements AutoCloseable {
    final Path draws;
    /**
     * Copy-on-write because the reader thread appends while test threads stream over it or search
     * it.
     */
    final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;

    FeedServer() throws IOException, InterruptedException {
        draws = Files.createTempFile("draws", ".csv");
        Files.copy(Path.of("stubs/feed-server/draws.csv"), draws, StandardCopyOption.REPLACE_EXISTING);
        File java = new File(System.getProperty("java.home"), "bin/java");
        // Single-file source launch through the current JVM's java binary; the child's error
        // stream goes to the test console.
        process = new ProcessBuilder(java.getPath(), "stubs/feed-server/FeedServer.java",
                System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"), draws.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                    if (line.equals("READY")) ready.countDown();
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a process that never closes its output cannot keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 60 seconds; on timeout the process is ended and the temporary file deleted
        // before the failure is thrown.
        if (!ready.await(60, TimeUnit.SECONDS)) {
            close();
            throw new IllegalStateException("feed server did not start");
        }
    }

    @Override
    public void close() throws IOException {
        // Destroys, then waits up to ten seconds; an interrupt while waiting is ignored and the
        // temporary file is still deleted.
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        Files.deleteIfExists(draws);
    }
}

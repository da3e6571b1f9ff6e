package np.com.nepalipatro;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the backend stand-in (stubs/backend) once per test JVM, in its own JVM, over a copy of
 * stubs/data that tests may change; the hosts file and trust store of surefire's argLine point
 * the app at it.
 */
public final class Backend {
    private static File dataDir;
    private static Process process;

    private Backend() {
    }

    /** The data folder the running server answers from. */
    public static synchronized File start() throws Exception {
        if (process != null && process.isAlive()) {
            return dataDir;
        }
        dataDir = Files.createTempDirectory("backend").toFile();
        copy(new File(System.getProperty("backend.data", "stubs/data")).toPath(), dataDir.toPath());
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("backend.classes", "target/classes"),
                "backend.BackendServer", dataDir.getPath(), System.getProperty("javax.net.ssl.trustStore"), "changeit")
                .redirectErrorStream(true).redirectOutput(new File(dataDir, "server.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                return dataDir;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("backend stand-in did not start");
    }

    /** Stops the server: calls fail as with the network down. */
    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

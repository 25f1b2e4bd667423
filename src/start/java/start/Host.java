package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: starts the backend stand-in on this machine and
 * points the app at it, and runs the main looper in simulated time while the stand-ins answer
 * from their own threads in real time.
 */
public final class Host {
    /** The backend's log lines (one per request it answered), for a test to read. */
    public static final StringBuffer backendLog = new StringBuffer();
    private static Process backend;
    private static String backendData;
    private static int port;

    private Host() {
    }

    /**
     * Starts stubs/backend on 127.0.0.1 with a data file; call before the app starts. The port is
     * picked once per JVM (the app keeps its addresses), so another data file restarts the server
     * on the same port, and the same one keeps it running.
     */
    public static synchronized void startBackend(String dataFile) throws Exception {
        endTest();
        if (backend != null && backend.isAlive() && dataFile.equals(backendData)) {
            return;
        }
        stopBackend();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        backend = new ProcessBuilder(java, "stubs/backend/BackendServer.java", String.valueOf(port), dataFile)
                .redirectErrorStream(true).start();
        backendData = dataFile;
        BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("READY ")) {
            throw new IllegalStateException("backend stand-in did not start: " + line);
        }
        port = Integer.parseInt(line.substring(6).trim());
        System.setProperty("vpn.backend", "127.0.0.1:" + port);
        Thread log = new Thread(() -> out.lines().forEach(l -> {
            backendLog.append("[backend] ").append(l).append('\n');
            System.out.println("[backend] " + l);
        }));
        log.setDaemon(true);
        log.start();
    }

    /**
     * Robolectric starts the app anew for each test, as a new process, but keeps library singletons:
     * WorkManager, which FreeApp initializes at each start, is let go here. Call it after each test
     * of a class with more than one (startBackend calls it before a class's first).
     */
    public static void endTest() {
        WorkManagerImpl.setDelegate(null);
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.destroy();
            try {
                backend.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            backend = null;
        }
    }

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(Host::stopBackend));
    }

    /** Runs the main looper for ms of simulated time, in 50 ms steps, letting other threads answer. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    /** Runs the main looper until done holds, at most ms of simulated time; answers whether it holds. */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            step();
        }
        return done.getAsBoolean();
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until an activity of the class is started (others are dropped), at most ms. */
    public static Intent runUntilStarted(Class<? extends Activity> cls, long ms) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (long t = 0; t < ms; t += 50) {
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
            if (next != null) {
                System.out.println("also started: " + next);
            }
            step();
        }
        throw new AssertionError(cls.getSimpleName() + " was not started within " + ms + " ms");
    }
}

package com.example.infoxmed_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.stub.BackendStub;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for one test and points the app at it through Urls.BASEURL. */
public class BackendRule extends ExternalResource {
    /**
     * A loopback address where nothing listens: port 1 is privileged and outside the ephemeral range,
     * so no test server binds it and a connection to it cannot be made from that same port.
     */
    public static final String CLOSED_URL = "http://127.0.0.1:1/";

    public final BackendStub backend = new BackendStub();

    @Override
    protected void before() throws Exception {
        Urls.BASEURL = "http://127.0.0.1:" + backend.start() + "/";
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time and advances the main looper by 50 ms; 100 rounds
        // give the 5 s in the message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a condition reached during the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in 5 s");
        }
    }

    /** Lets the given time pass, in 50 ms steps, with the main looper turning (streams run meanwhile). */
    public static void runFor(Duration time) throws InterruptedException {
        // Rounds up to whole 50 ms steps: 120 ms runs three steps (150 ms), and zero runs none.
        for (long ms = 0; ms < time.toMillis(); ms += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

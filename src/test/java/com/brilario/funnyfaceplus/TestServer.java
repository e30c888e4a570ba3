/*
 * Helpers shared by the screen tests. start writes blank PNGs into a temp folder, runs VoteServer
 * on a free port and points the JVM's HTTP proxy at it, so every http URL the app opens reaches
 * that server, whatever its host. progressClosed and workersEnded are conditions for waitFor,
 * which keeps draining the main looper so that results posted by worker threads get delivered.
 */
package com.brilario.funnyfaceplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowDialog;

import voteserver.VoteServer;

/** Starts the server replacement in-process and sends the app's URLs to it through the JVM's proxy settings. */
final class TestServer {
  /** Writes a 200x100 PNG for each name into a new folder and serves it on a free port. */
  static HttpServer start(String... pictures) throws IOException {
    File dir = Files.createTempDirectory("pictures").toFile();
    for (String name : pictures) {
      ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }
    HttpServer server = VoteServer.start(0, dir);
    // These system properties are global and nothing resets them, so they outlive the server and
    // each start overwrites them.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    return server;
  }

  /** True once no progress dialog shows, as when a screen's worker has loaded or failed. */
  static boolean progressClosed() {
    return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
  }

  /** True once no screen's worker thread (a Runnable of TopRankActivity or Vote) is still alive. */
  static boolean workersEnded() {
    return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
        .noneMatch(f -> f.getClassName().matches(".*\\.(TopRankActivity|Vote)\\$\\d+") && f.getMethodName().equals("run"));
  }

  /** Runs the main looper until a worker thread's result shows, for at most ten seconds. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails the test if the condition is still false after 200 rounds of 50 ms.
    assertTrue(done.getAsBoolean());
  }
}

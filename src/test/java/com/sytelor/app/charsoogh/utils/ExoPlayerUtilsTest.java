/*
 * Checks that ExoPlayerUtils builds players that reach the ready state, paused, with a 100 ms
 * duration, both from a file URI and from a local HTTP server. The HTTP path must also send the
 * expected User-Agent and report an error for a missing resource. Player preparation finishes
 * through main-looper callbacks, so the helpers poll while advancing that looper.
 */
package com.sytelor.app.charsoogh.utils;

import static org.junit.Assert.*;

import com.google.android.exoplayer2.ExoPlayer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerUtilsTest {

    private final File wav = new File("src/test/resources/tone.wav");
    private String userAgent;

    private static ExoPlayer awaitPrepared(ExoPlayer player) throws Exception {
        // Polls at most 200 times at 50 ms each, about 10 seconds. It returns the player even if
        // it is still buffering, so callers must assert the final state themselves.
        for (int i = 0; i < 200 && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING; i++) {
            Thread.sleep(50);
            // Robolectric's main looper must be idled so queued player callbacks actually run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return player;
    }

    private static void assertReadyAndPaused(ExoPlayer player) throws Exception {
        assertEquals(ExoPlayer.STATE_READY, awaitPrepared(player).getPlaybackState());
        assertEquals(100, player.getDuration());
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void prepareExoPlayerFromURLReadiesFile() throws Exception {
        assertReadyAndPaused(new ExoPlayerUtils().prepareExoPlayerFromURL(RuntimeEnvironment.getApplication(), wav.toURI().toString()));
    }

    @Test
    public void prepareExoPlayerForVideoUrlSendsUserAgentAndReportsErrors() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.wav", exchange -> {
            // The handler runs on the server's thread, so the header is stored in a field for the
            // later assertion.
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, wav.length());
            Files.copy(wav.toPath(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertReadyAndPaused(new ExoPlayerUtils().prepareExoPlayerForVideoUrl(RuntimeEnvironment.getApplication(), base + "/tone.wav"));
        assertTrue(userAgent, userAgent.startsWith("Charsoogh/1.0 "));
        // No context matches /missing.wav, so the server answers 404 and the player should end
        // with an error.
        assertNotNull(awaitPrepared(new ExoPlayerUtils().prepareExoPlayerForVideoUrl(RuntimeEnvironment.getApplication(), base + "/missing.wav")).getPlayerError());
        server.stop(0);
    }
}

/*
 * Reruns the inherited tests with self-hits expected unrecorded, and tests the plugin listing
 * check by steering its HTTP request to a loopback port through the JVM's http.proxyHost and
 * http.proxyPort properties. By default the proxy points at a closed port; playWithListing serves
 * a chosen text through ListingServer instead. The After method clears both properties so later
 * tests go direct.
 */
package net.welvitec.payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.ListingServer;

/**
 * Plays 002_payout, which skips self-hits and checks the plugin listing on its first tick.
 */
public class Payout002IT extends PayoutIT {
  @Override
  protected boolean recordsSelfHits() {
    return false;
  }

  /** Points the listing at a loopback port where nothing listens. */
  @Before
  public void unreachableListing() throws Exception {
    // Port 0 takes a free port from the system, and the socket closes on leaving the try, so no
    // listener remains on that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      proxy(socket.getLocalPort());
    }
  }

  @After
  public void noProxy() {
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  private static void proxy(int port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  private String playWithListing(String listing) throws Exception {
    Path file = plugins.newFile("plugins.txt").toPath();
    Files.writeString(file, listing);
    HttpServer server = ListingServer.start(0, file);
    proxy(server.getAddress().getPort());
    try {
      return play("join alice mibluepayout.pay", "join bob", "hit alice bob 5", "die bob");
    } finally {
      // Stopped in finally so the port is freed even when play throws.
      server.stop(0);
    }
  }

  @Test
  public void recalledVersionIsDisabled() throws Exception {
    String out = playWithListing("Payout-recalled-if-not=1.2\n");
    assertTrue(out.contains("[Payout] This version of Payout has been recalled. You must use version 1.2 at least."));
    assertEquals(1, count(out, "[Payout] WelviTecPayout has been disabled! Cya later!"));
    assertFalse(out.contains("[Economy]"));
  }

  @Test
  public void listingMessagesAreLoggedAndTheBuildRuns() throws Exception {
    String out = playWithListing("Payout-recalled-if-not=false\nPayout-latest=1.3\nPayout-message=some text\n");
    assertTrue(out.contains("[Payout] Version outdated! Newest: 1.3"));
    assertTrue(out.contains("[Payout] some text"));
    assertTrue(out.contains("[Economy] alice +100.0"));
  }

  @Test(timeout = 30000)
  public void unreachableOrSilentListingRunsAnyway() throws Exception {
    String out = play("join alice mibluepayout.pay", "join bob", "hit alice bob 5", "die bob");
    assertTrue(out.contains("[Payout] Unable to connect to Example Plugin listing. Will run anyway"));
    assertTrue(out.contains("[Economy] alice +100.0"));
    // This socket listens but never reads or answers, so the connection completes and the read
    // times out; the 30-second test timeout bounds that wait.
    try (ServerSocket silent = new ServerSocket(0)) {
      proxy(silent.getLocalPort());
      out = play("join alice mibluepayout.pay", "join bob", "hit alice bob 5", "die bob");
    }
    assertTrue(out.contains("[Payout] Unable to connect to Example Plugin listing. Will run anyway: Read timed out"));
    assertTrue(out.contains("[Economy] alice +100.0"));
  }
}

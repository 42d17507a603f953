package net.welvitec.payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.regex.Pattern;
import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays this build on the stand-in server, which loads the jar by its plugin.yml.
 */
public class PayoutIT {
  @Rule
  public TemporaryFolder plugins = new TemporaryFolder();

  /** Whether this build records a player striking himself; his own arrow is never recorded. */
  protected boolean recordsSelfHits() {
    return true;
  }

  /** Starts the build, types the commands and returns what the server printed. */
  protected String play(String... commands) throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The server, the economy and the plugin logger all print through System.out, so this buffer
    // catches everything.
    System.setOut(new PrintStream(out, true));
    try {
      Server.run(new File(System.getProperty("jar")), plugins.getRoot(),
          new BufferedReader(new StringReader(String.join("\n", commands))));
    } finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  protected static int count(String out, String text) {
    // Pattern.quote makes brackets and plus signs literal, and limit -1 keeps trailing empty
    // pieces so a match at the very end counts: "a+a" split on "a" gives three pieces, hence 2.
    return out.split(Pattern.quote(text), -1).length - 1;
  }

  @Test
  public void enableWritesConfigAndNextStartUsesEditedPrice() throws Exception {
    String out = play("join alice mibluepayout.pay", "join bob", "hit alice bob 3", "die bob");
    assertTrue(out.contains("[Payout] WelviTecPayout has been enabled!"));
    assertTrue(out.contains("[Economy] alice +100.0"));
    assertTrue(out.endsWith("[Payout] WelviTecPayout has been disabled! Cya later!\n"));
    File config = new File(plugins.getRoot(), "Payout/config.yml");
    // The first run leaves the jar's default config here; rewriting it proves the second run reads
    // the edited price.
    assertEquals("price-per-kill: 100\n", Files.readString(config.toPath()));
    Files.writeString(config.toPath(), "price-per-kill: 50\n");
    assertTrue(play("join alice mibluepayout.pay", "join bob", "hit alice bob 3", "die bob")
        .contains("[Economy] alice +50.0"));
  }

  @Test
  public void deathSplitsPriceByShareAmongOnlineHittersWithPermission() throws Exception {
    String out = play("join alice mibluepayout.pay", "join bob", "join carol mibluepayout.pay", "join dave",
        "join erin mibluepayout.pay", "hit alice bob 2", "shoot carol bob 4", "hit dave bob 3", "hit erin bob 3",
        "leave erin", "shoot skeleton bob 50", "hit zombie bob 50", "die bob", "die bob");
    // The figures fit a divisor of 12, the damage dealt by players alone: alice's 2 of 12 is 16.7
    // percent, shown rounded as 17, and carol's arrow 4 of 12 gives 33. Dave lacks the permission
    // and erin has left.
    assertTrue(out.contains("[to alice] \u00a73You have been given \u00a7b\u00a7l$17.0\u00a73 because you did"
        + " \u00a7b\u00a7l17.0\u00a73 percent of the damage to \u00a7b\u00a7lbob\u00a73."));
    assertTrue(out.contains("[Economy] carol +33.0"));
    assertTrue(out.contains("[to carol]"));
    // Only two deposits, so bob's second death pays nothing.
    assertEquals(2, count(out, "[Economy]"));
    assertFalse(out.contains("[to dave]") || out.contains("[to erin]"));
  }

  @Test
  public void joinClearsEarlierHits() throws Exception {
    String out = play("join alice mibluepayout.pay", "join bob", "hit alice bob 5", "join bob", "die bob",
        "hit alice bob 5", "die bob");
    // Bob rejoining wipes alice's first hit, so the first death pays nothing and only the second
    // does.
    assertEquals(1, count(out, "[Economy] alice +100.0"));
    assertEquals(1, count(out, "[Economy]"));
  }

  @Test
  public void selfHitIsRecordedOnlyWhereTheBuildSaysSo() throws Exception {
    String out = play("join alice mibluepayout.pay", "join bob mibluepayout.pay", "shoot alice alice 5",
        "hit alice alice 5", "hit bob alice 5", "die alice");
    // Bob dealt 5 of 10 recorded points if alice's own hit counts, else 5 of 5.
    assertTrue(out.contains("[Economy] bob +" + (recordsSelfHits() ? "50.0" : "100.0")));
  }
}

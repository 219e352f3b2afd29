/*
 * Each test attaches a fresh FlutterEngine, drives one job or a short sequence through
 * engine.call, and checks the reply's value or the terminal output captured during that call. The
 * rule clears any getnet.* properties set here afterwards.
 */
package plugin.getnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job of the channel "getnet", with the terminal's service up. */
@RunWith(RobolectricTestRunner.class)
public class GetnetPluginTest {
  @Rule public final FlutterEngine engine = new FlutterEngine();

  @Before
  public void attach() {
    engine.attach();
  }

  /**
   * Requires no error code and the value "success", then returns the call's terminal output. Jobs
   * that reply with another value, as printing does with "Printed.", go through engine.call
   * instead.
   */
  private String succeeds(String method, Object... keysAndValues) {
    FlutterEngine.Reply reply = engine.call(method, keysAndValues);
    assertNull(method + " failed: " + reply.code + " " + reply.message, reply.code);
    assertEquals("success", reply.value);
    return reply.terminal;
  }

  @Test
  public void callsReachThePluginOnlyWhileAttached() {
    assertNotNull(engine.call("service"));
    engine.detach();
    assertNull(engine.call("service"));
    // A FlutterEngine that was never attached has no handler on "getnet", so call returns null.
    assertNull(new FlutterEngine().call("service"));
  }

  @Test
  public void serviceIsTrueAndPlaysTheSuccessSignal() {
    FlutterEngine.Reply reply = engine.call("service");
    assertEquals(true, reply.value);
    assertTrue(reply.terminal, reply.terminal.contains("success signal"));
  }

  @Test
  public void printerSetupReachesThePaper() {
    // init comes first because PrinterModule's init resets gray and font format to 0. The paper
    // header then shows the last values set.
    succeeds("init");
    succeeds("defineFontFormat", "fontFormat", 2);
    succeeds("setGray", "gray", 5);
    String paper = engine.call("printAndRemovePaper").terminal;
    assertTrue(paper, paper.contains("paper (gray 5, font format 2)"));
  }

  @Test
  public void receiptContentIsQueued() {
    succeeds("init");
    succeeds("addText", "alignMode", 0, "text", "Coffee 4.50");
    succeeds("addBarCode", "text", "  7891234  ");
    succeeds("addQrCode", "text", "https://pay/42");
    String paper = engine.call("printAndRemovePaper").terminal;
    assertTrue(paper, paper.contains("paper | Coffee 4.50\n"));
    // "[bar code] 7891234" is 18 characters once the padding spaces are gone, leaving 14 of 32
    // columns, so a centred line gets 7 spaces of indent.
    assertTrue(paper, paper.contains("paper | " + " ".repeat(7) + "[bar code] 7891234\n"));
    assertTrue(paper, paper.contains("paper | " + " ".repeat(4) + "[QR 240] https://pay/42\n"));
  }

  @Test
  public void printingPrintsTheQueuedReceiptOnce() {
    succeeds("init");
    succeeds("addText", "alignMode", 2, "text", "TOTAL 9.00");
    FlutterEngine.Reply reply = engine.call("printAndRemovePaper");
    assertEquals("Printed.", reply.value);
    // Right alignment indents by all the room left: 32 minus the 10 characters of "TOTAL 9.00"
    // gives 22.
    assertTrue(reply.terminal, reply.terminal.contains("paper | " + " ".repeat(22) + "TOTAL 9.00\n"));
    // Printing clears the queued lines, so a second print shows only the header.
    assertFalse(engine.call("printAndRemovePaper").terminal.contains("TOTAL"));
  }

  @Test
  public void readCardRepliesWithTheOwner() {
    System.setProperty("getnet.card", "ELO;chip;ANA SOUZA");
    // The staged card's type, chip, is in the search list, so the card is read and the reply's
    // value is its owner field.
    FlutterEngine.Reply reply = engine.call("readCard", "searchType", Arrays.asList("magnetic", "chip"));
    assertNull(reply.code);
    assertEquals("ANA SOUZA", reply.value);
  }

  @Test
  public void stopReaderStopsTheReader() {
    assertTrue(succeeds("stopReader").contains("card reader: stopped"));
  }

  @Test
  public void mifareSerialThenHaltPutsTheTagToSleep() {
    System.setProperty("getnet.mifare", "1;04A2B3C4");
    assertEquals("04A2B3C4", engine.call("getCardSerialNo").value);
    succeeds("halt");
    // halt records the serial as halted, so the same tag, still staged, now reads as no tag until
    // another serial is presented.
    assertEquals("Error on Mifare", engine.call("getCardSerialNo").code);
  }

  @Test
  public void camerasReplyWithWhatTheySee() {
    System.setProperty("getnet.scan.back", "7891234567895");
    System.setProperty("getnet.scan.front", "PIX-42");
    assertEquals("7891234567895", engine.call("startBack").value);
    assertEquals("PIX-42", engine.call("startFront").value);
  }

  @Test
  public void signalsPlayForTheCustomDelay() {
    // The delay set here replaces FeedbackModule's 100 ms for every later signal in this engine.
    succeeds("custom", "milliseconds", 250);
    for (String signal : new String[] {"success", "error", "digit", "nfc"}) {
      assertTrue(signal, succeeds(signal).contains(signal + " signal for 250 ms"));
    }
  }

  @Test
  public void lightsChangeState() {
    // Each expected line shows all four lights in the order red, yellow, blue, green. Each step
    // starts from the state the step before left, so the steps must run in this order.
    String[][] steps = {
      {"onAll", "red=on yellow=on blue=on green=on"},
      {"offRed", "red=off yellow=on blue=on green=on"},
      {"offYellow", "red=off yellow=off blue=on green=on"},
      {"offBlue", "red=off yellow=off blue=off green=on"},
      {"offGreen", "red=off yellow=off blue=off green=off"},
      {"onRed", "red=on yellow=off blue=off green=off"},
      {"onYellow", "red=on yellow=on blue=off green=off"},
      {"onBlue", "red=on yellow=on blue=on green=off"},
      {"onGreen", "red=on yellow=on blue=on green=on"},
      {"offAll", "red=off yellow=off blue=off green=off"},
    };
    for (String[] step : steps) {
      assertTrue(step[0], succeeds(step[0]).contains("lights: " + step[1]));
    }
  }
}

/*
 * Each test's attach runs before the test sets any getnet.* property, so the SDK has registered
 * with the service up. The properties then stage the failure, and the FlutterEngine rule clears
 * them after the test.
 */
package plugin.getnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error paths of the channel jobs, on an SDK that registered when the plug-in attached. */
@RunWith(RobolectricTestRunner.class)
public class GetnetPluginBranchesTest {
  @Rule public final FlutterEngine engine = new FlutterEngine();

  @Before
  public void attach() {
    engine.attach();
  }

  @Test
  public void serviceDownAfterRegistering() {
    // Once the service is down after registering, isConnected reads false. The service job still
    // replies success with false, while printing fails with code "print".
    System.setProperty("getnet.service", "down");
    FlutterEngine.Reply print = engine.call("printAndRemovePaper");
    assertEquals("print", print.code);
    assertEquals("PosDigital service is not initialized.", print.message);
    FlutterEngine.Reply service = engine.call("service");
    assertEquals(false, service.value);
    assertNull(service.code);
  }

  @Test
  public void missingArguments() {
    assertEquals("Falha ao executar a função addText()", engine.call("addText", "text", "x").code);
    // With no searchType, the call throws NullPointerException out of engine.call instead of
    // replying. addText with no alignMode replies with an error code instead.
    assertThrows(NullPointerException.class, () -> engine.call("readCard"));
  }

  @Test
  public void cardReaderErrors() {
    // No getnet.card is set, so the card reader reports onError at once.
    FlutterEngine.Reply noCard = engine.call("readCard", "searchType", Arrays.asList("chip"));
    assertEquals("Error", noCard.code);
  }

  @Test
  public void cameraWithNothingInFrontTimesOut() {
    // With no getnet.scan.back set, the scanner calls onTimeout at once, without waiting.
    assertEquals("Timeout Error", engine.call("startBack").code);
  }

  @Test
  public void paperOutPrintsNothing() {
    engine.call("addText", "alignMode", 0, "text", "TOTAL 9.00");
    // Paper runs out after the text is queued. PrinterModule then reports its PAPER_OUT code, 2,
    // and returns before showing any queued line.
    System.setProperty("getnet.paper", "out");
    FlutterEngine.Reply reply = engine.call("printAndRemovePaper");
    assertEquals("Error code: 2", reply.code);
    assertFalse(reply.terminal, reply.terminal.contains("TOTAL"));
  }
}

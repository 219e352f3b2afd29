/*
 * getnet.service=down is set before attach, so GetnetSdk never gets an instance and the jobs fail
 * with connect's message. Once the property is cleared, the same attached engine prints, so a job
 * connects when it runs.
 */
package plugin.getnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An SDK that never registered: the service was down when the plug-in attached (own JVM). */
@RunWith(RobolectricTestRunner.class)
public class GetnetPluginUnregisteredTest {
  @Rule public final FlutterEngine engine = new FlutterEngine();

  @Test
  public void callsConnectFirst() {
    System.setProperty("getnet.service", "down");
    engine.attach();
    FlutterEngine.Reply service = engine.call("service");
    // The service job still replies success with false rather than an error.
    assertEquals(false, service.value);
    assertNull(service.code);
    assertEquals("Falha ao executar a função offRed()", engine.call("offRed").code);
    FlutterEngine.Reply failed = engine.call("printAndRemovePaper");
    assertEquals("print", failed.code);
    assertEquals("PosDigital service not found on this terminal", failed.message);

    System.clearProperty("getnet.service");
    assertEquals("Printed.", engine.call("printAndRemovePaper").value);
  }
}

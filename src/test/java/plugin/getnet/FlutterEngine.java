package plugin.getnet;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Attaches GetnetPlugin as the Flutter engine does and sends calls on "getnet" as Dart does; after
 * each test, takes away what the getnet.* properties put in front of the terminal.
 */
final class FlutterEngine extends ExternalResource {
  private final BinaryMessenger messenger = new BinaryMessenger();
  private final FlutterPluginBinding binding =
      new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
  private final GetnetPlugin plugin = new GetnetPlugin();

  FlutterEngine attach() {
    plugin.onAttachedToEngine(binding);
    return this;
  }

  void detach() {
    plugin.onDetachedFromEngine(binding);
  }

  /** Sends the call with its key, value pairs; null when no handler took it. */
  Reply call(String method, Object... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    Reply reply = new Reply();
    ByteArrayOutputStream terminal = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(terminal, true));
    try {
      if (!messenger.send("getnet", new MethodCall(method, arguments), reply)) {
        return null;
      }
    } finally {
      System.setOut(out);
    }
    reply.terminal = terminal.toString();
    return reply;
  }

  @Override
  protected void after() {
    System.getProperties().stringPropertyNames().stream()
        .filter(name -> name.startsWith("getnet."))
        .forEach(System::clearProperty);
  }

  static final class Reply implements Result {
    Object value;
    String code;
    String message;
    /** What the terminal did during the call. */
    String terminal;

    @Override
    public void success(Object result) {
      value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      code = errorCode;
      message = errorMessage;
    }

    @Override
    public void notImplemented() {
      code = "notImplemented";
    }
  }
}

/*
 * Runs GetnetPlugin without Flutter. main wires one messenger into a binding, attaches the plugin,
 * passes each argument to send and detaches at the end. send splits an argument into a method name
 * and a HashMap of arguments, converting each query value through value. It then gives the
 * messenger an anonymous Result that prints whichever of success, error or notImplemented the
 * plugin calls.
 */
package plugin.getnet.example;

import android.app.Application;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;
import plugin.getnet.GetnetPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the Flutter engine's part: attaches GetnetPlugin, sends each command-line argument on
 * channel "getnet" as {@code method} or {@code method?key=value&key=value}, prints each reply and
 * detaches. A whole number is sent as an Integer, {@code [a,b]} as a list of strings, anything
 * else as a String.
 */
public final class GetnetExample {
  public static void main(String[] args) {
    BinaryMessenger messenger = new BinaryMessenger();
    FlutterPluginBinding binding = new FlutterPluginBinding(new Application(), messenger);
    GetnetPlugin plugin = new GetnetPlugin();
    plugin.onAttachedToEngine(binding);
    for (String arg : args) {
      send(messenger, arg);
    }
    plugin.onDetachedFromEngine(binding);
  }

  private static void send(BinaryMessenger messenger, String arg) {
    // The limit of 2 keeps any later '?' in the query: "addText?text=a?b" gives method "addText"
    // and query "text=a?b".
    String[] parts = arg.split("\\?", 2);
    String method = parts[0];
    Map<String, Object> arguments = new HashMap<>();
    if (parts.length > 1) {
      for (String pair : parts[1].split("&")) {
        String[] keyValue = pair.split("=", 2);
        // A pair with no '=' gets value(""), which is the empty String. A repeated key keeps its
        // last value, because HashMap.put replaces the earlier one.
        arguments.put(keyValue[0], value(keyValue.length > 1 ? keyValue[1] : ""));
      }
    }
    boolean delivered = messenger.send("getnet", new MethodCall(method, arguments), new Result() {
      @Override
      public void success(Object result) {
        System.out.println(method + " -> success: " + result);
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        System.out.println(method + " -> error: " + errorCode + " | " + errorMessage);
      }

      @Override
      public void notImplemented() {
        System.out.println(method + " -> not implemented");
      }
    });
    // False means no handler was set on "getnet", and then none of the Result methods ran.
    if (!delivered) {
      System.out.println(method + " -> no handler on channel getnet");
    }
  }

  private static Object value(String text) {
    // Digits with an optional leading minus become an Integer. A run of digits beyond int range,
    // such as 3000000000, makes Integer.valueOf throw NumberFormatException.
    if (text.matches("-?\\d+")) {
      return Integer.valueOf(text);
    }
    if (text.startsWith("[") && text.endsWith("]")) {
      List<String> list = new ArrayList<>();
      // Items are trimmed and empty ones dropped, so "[ a, ,b ]" gives [a, b] and "[]" gives an
      // empty list.
      for (String item : text.substring(1, text.length() - 1).split(",")) {
        if (!item.trim().isEmpty()) {
          list.add(item.trim());
        }
      }
      return list;
    }
    return text;
  }
}

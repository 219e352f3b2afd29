/*
 * Connects a Flutter method channel named "getnet" to the device SDK's light, feedback, printer,
 * scanner, card and Mifare modules. onAttachedToEngine registers this object as the channel
 * handler, stores the application context and starts an SDK connection. onMethodCall then sends
 * each method name to a private handler, and unknown names get notImplemented. Most handlers call
 * the GetnetSdk singleton at once and answer "success" or an error. Printing, card reading and
 * scanning go through runWhenReady instead, so they can connect first, and their Result is
 * answered later from SDK listener callbacks.
 */
package plugin.getnet;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import posdigital.GetnetSdk;
import scanner.ScannerModule;
import card.CardInfo;
import card.CardModule;
import mifare.MifareModule;
import printer.PrinterModule;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the channel and context shared by every handler; it keeps no per-call state, so each
 * call's Result is captured by the anonymous listeners that answer it.
 */
public class GetnetPlugin implements FlutterPlugin, MethodCallHandler {

  /**
   * Shared by all instances; handler failures are logged at SEVERE and then also returned to Dart
   * as an error.
   */
  private static final Logger logger =  Logger.getLogger(GetnetPlugin.class.getName());
  /**
   * Set in onAttachedToEngine before the first connectService call, which hands it to
   * GetnetSdk.connect; until attach it is null.
   */
  private Context context;
  private MethodChannel channel;
  /**
   * The same value is passed as the timeout to readCard, startBackScan and startFrontScan; its
   * unit is whatever those SDK calls take.
   */
  private static final Integer scanTimeout = 60;

  /**
   * Separates a device action from the connection check: onReady runs the action once the SDK is
   * usable, and onError receives a message to report when it is not.
   */
  private interface ServiceCallback {
    void onReady();
    void onError(String message);
  }

  /**
   * Like the other light, feedback and direct printer handlers, this runs synchronously on the SDK
   * singleton without a connection check, so a missing instance simply becomes a Flutter error
   * carrying the exception message.
   */
  private void turnOnRedLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getLightModule().turnOnRedLight();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função onRed()", e.getMessage(), null);
    }
  }

  private void turnOnYellowLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getLightModule().turnOnYellowLight();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função onYellow()", e.getMessage(), null);
    }
  }

  /**
   * Goes through runWhenReady, so a print can trigger a connection first; the Dart call is then
   * answered from the printer listener rather than here.
   */
  private void printReceipt(@NonNull final MethodCall call, @NonNull final Result result) {
    runWhenReady(new ServiceCallback() {
      @Override
      public void onError(String message) {
        result.error("print", message, null);
      }
  
      @Override
      public void onReady() {
        try {
          GetnetSdk.getInstance().getPrinterModule().print(new PrinterModule.PrinterListener() {
              @Override
              public void onSuccess() {
                  result.success("Printed.");
              }
  
              @Override
              public void onError(int errorCode) {
                // The numeric SDK code becomes the Flutter error code string, for example "Error
                // code: 3", with no message or details.
                result.error("Error code: " + errorCode, null, null);
              }
          });
        } catch (Exception e) {
            result.error("Error on print", e.getMessage(), null);
        }
      } 
    });
  }

  /**
   * The "searchType" argument must be a list; if it is absent, size() throws before runWhenReady,
   * outside any catch in this method.
   */
  private void readCard(@NonNull final MethodCall call, @NonNull final Result response) {
    List<?> searchType = call.argument("searchType");

    // The list is copied into a String array for the SDK, so a non-string element makes toArray
    // throw an ArrayStoreException here.
    final String[] searchTypes = new String[searchType.size()];
    searchType.toArray(searchTypes);

    runWhenReady(new ServiceCallback() {
      @Override
      public void onError(String message) {
        response.error("scanner", message, null);
      }
  
      @Override
      public void onReady() {
        try {
          // Reading uses the shared timeout and the requested search types; the listener answers
          // the Dart call.
          GetnetSdk.getInstance().getCardModule().readCard(scanTimeout, searchTypes, new CardModule.CardReadListener() {
              @Override
              public void onMessage(String s) {
                // Messages from the reader come before the card is read, so they are only logged:
                // the call is answered once, by onError or onCardRead.
                logger.info("Message from card reader: " + s);
              }
  
              @Override
              public void onError(String s) {
                response.error("Error", s, null);
              }
  
              @Override
              public void onCardRead(CardInfo cardInfo) {
                logger.info("Info obtained from card: " + cardInfo.getBrand());
                logger.info("Info obtained from card: " + cardInfo.getType());
                // Only the owner is returned to Dart; brand and type appear only in the log.
                response.success(cardInfo.getOwner());
              }
          });
        } catch (Exception e) {
            response.error("Error", e.getMessage(), null);
        }
      } 
    });
  }

  /**
   * Starts an SDK connection and turns its listener events into the given callback; it is used
   * both at attach time and by runWhenReady when the SDK instance cannot be obtained.
   */
  private void connectService(ServiceCallback callback)  {
    try {
        GetnetSdk.connect(context, new GetnetSdk.ConnectionListener() {
            @Override
            public void onConnected() {
                try {
                    // An exception thrown by the action in onReady is caught here and reported
                    // through the same callback's onError, so a pending Dart call still gets an
                    // answer.
                    callback.onReady();
                } catch (Exception ex) {
                    callback.onError(ex.getMessage());
                }
            }
  
            @Override
            public void onDisconnected() {
                // A disconnect is only logged: no callback is told, and later calls find out
                // through runWhenReady or their own catch blocks.
                logger.info("PosDigital service getnet disconnected");
            }
  
            @Override
            public void onError(Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                callback.onError(e.getMessage());
            }
        });
    } catch (Exception e) {
        // Reached when connect itself throws synchronously, as opposed to reporting failure
        // through the listener's onError.
        callback.onError("Failure on service initialization" + e.getMessage());
    }
  }


  private void setGray(@NonNull final MethodCall call, @NonNull final Result result) {
    // The value is passed to the SDK unchanged, with no range check here.
    Integer gray = call.argument("gray");
    try {
      GetnetSdk.getInstance().getPrinterModule().setGray(gray);
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função setGray()", e.getMessage(), null);
    }
  }

  /**
   * Each of the four scanner outcomes maps to its own Flutter answer: the decoded text on success,
   * or the error codes "Timeout Error", "Error on scanner" and "Cancelled".
   */
  private void startBackScanner(@NonNull final MethodCall call, @NonNull final Result result) {
    runWhenReady(new ServiceCallback() {
      @Override
      public void onError(String s) {
        result.error("scanner", s, null);
      }

      @Override
      public void onReady() {
        try {
          GetnetSdk.getInstance().getScannerModule().startBackScan(scanTimeout, new ScannerModule.ScannerListener() {
              @Override
              public void onResult(String s) {
                logger.info("Info obtained from scanner: " + s);
                result.success(s);
              }

              @Override
              public void onTimeout() {
                result.error("Timeout Error", "Timeout expired", null);
              }

  
              @Override
              public void onError(String s) {
                result.error("Error on scanner", s, null);
              }
  
              @Override
              public void onCancelled() {
                result.error("Cancelled", "Cancelled by the user", null);
              }
          });
        } catch (Exception e) {
            result.error("Error", e.getMessage(), null);
        }
      } 
    });
  }

  /**
   * Same flow as startBackScanner, but it calls startFrontScan; the two must be changed together
   * to keep their error codes aligned.
   */
  private void startFrontScanner(@NonNull final MethodCall call, @NonNull final Result result) {
    runWhenReady(new ServiceCallback() {
      @Override
      public void onError(String s) {
        result.error("scanner", s, null);
      }

      @Override
      public void onReady() {
        try {
          GetnetSdk.getInstance().getScannerModule().startFrontScan(scanTimeout, new ScannerModule.ScannerListener() {
              @Override
              public void onResult(String s) {
                logger.info("Info obtained from scanner: " + s);
                result.success(s);
              }

              @Override
              public void onTimeout() {
                result.error("Timeout Error", "Timeout expired", null);
              }

  
              @Override
              public void onError(String s) {
                result.error("Error on scanner", s, null);
              }
  
              @Override
              public void onCancelled() {
                result.error("Cancelled", "Cancelled by the user", null);
              }
          });
        } catch (Exception e) {
            result.error("Error", e.getMessage(), null);
        }
      } 
    });
  }

  /**
   * Calls stopReader directly rather than through runWhenReady, so it can run while a readCard
   * listener is still waiting.
   */
  private void stopCardReader(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getCardModule().stopReader();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função stopReader()", e.getMessage(), null);
    }
  }
  
  /**
   * Feedback handlers like this one answer "success" as soon as the SDK call returns.
   */
  private void showSuccess(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getFeedbackModule().showSuccess();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função success()", e.getMessage(), null);
    }
  }

  private void addBarCode(@NonNull final MethodCall call, @NonNull final Result result) {
    // A missing "text" argument makes trim() throw inside the try, so Dart gets an error instead
    // of a crash.
    String text = call.argument("text");
    try {
      // The first argument is fixed at 1 and the text is trimmed before it is queued.
      GetnetSdk.getInstance().getPrinterModule().addBarCode(1, text.trim());
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função addText()", e.getMessage(), null);
    }
  }

  private void addQrCode(@NonNull final MethodCall call, @NonNull final Result result) {
    String text = call.argument("text");
    try {
      // Fixed arguments 1 and 240 are passed with the text as given; unlike addBarCode, it is not
      // trimmed.
      GetnetSdk.getInstance().getPrinterModule().addQrCode(1, 240, text);
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função addText()", e.getMessage(), null);
    }
  }

  private void addText(@NonNull final MethodCall call, @NonNull final Result result) {
    String text = call.argument("text");
    // alignMode goes straight to addAlignedText; its allowed values are whatever the printer
    // module accepts.
    Integer alignMode = call.argument("alignMode");
    try {
        GetnetSdk.getInstance().getPrinterModule().addAlignedText(alignMode, text);
        result.success("success");
    } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage());
        result.error("Falha ao executar a função addText()", e.getMessage(), null);
    }
  }

  private void setCustomDelay(@NonNull final MethodCall call, @NonNull final Result result) {
    // Passed unchanged to the feedback module; nothing here checks for a null or negative value.
    Integer milliseconds = call.argument("milliseconds");
    try {
        GetnetSdk.getInstance().getFeedbackModule().setCustomDelay(milliseconds);
        result.success("success");
    } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage());
        result.error("Falha ao executar a função custom()", e.getMessage(), null);
    }
  }

  private void defineFontFormat(@NonNull final MethodCall call, @NonNull final Result result) {
    // The font format number is passed straight through and applies to whatever the printer module
    // prints afterwards.
    Integer fontFormat = call.argument("fontFormat");
    try {
      GetnetSdk.getInstance().getPrinterModule().setFontFormat(fontFormat);
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função defineFontFormat()", e.getMessage(), null);
    }
  }

  private void showDigit(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getFeedbackModule().showDigit();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função digit()", e.getMessage(), null);
    }
  }

  // Runs the callback if the service is up; if the SDK is not registered yet, connects first
  private void runWhenReady(ServiceCallback callback) {
    try {
      logger.info("Checking service");
      // There are three outcomes. If the SDK is connected, onReady runs now on this thread. If the
      // instance exists but is not connected, onError is called and no reconnect is tried. If
      // getInstance or isConnected throws, the catch calls connectService with the same callback,
      // so onReady may run later from the connection listener.
      if (GetnetSdk.getInstance().isConnected()) {
        logger.info("PosDigital is registered. Performing action");
        callback.onReady();
      } else {
        logger.log(Level.SEVERE, "Instance exists, but mainService is null.");
        callback.onError("PosDigital service is not initialized.");
      }
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "PosDigital not registered yet, trying now. " + ex.getMessage());
      
      // Since each onReady in this file catches its own exceptions, this path is in practice
      // reached from getInstance or isConnected failing.
      connectService(callback);
    }
  }

  private void showError(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getFeedbackModule().showError();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função error()", e.getMessage(), null);
    }
  }

  /**
   * Does not use runWhenReady; the serial is fetched inside onCardDetected using the detected card
   * type.
   */
  private void readCardSerialNo(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getMifareModule().readSerial(new MifareModule.MifareListener(){
        @Override
        public void onCardDetected(int cardType) throws RemoteException {
          // onCardDetected declares RemoteException and does not catch it, so a failure here goes
          // to the SDK's listener caller and not to the catch below.
          String serialNo = GetnetSdk.getInstance().getMifareModule().getSerialNumber(cardType); 
          result.success(serialNo);
        }

        @Override
        public void onError(String errorMessage) {
          result.error("Error on Mifare", errorMessage, null);
        }
      });
    } catch (Exception ex) {
      // Covers only exceptions thrown while starting readSerial.
      result.error("Error", ex.getMessage(), null);
    }
  }

  private void haltDevice(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      // Direct Mifare call with no connection check, answered synchronously.
      GetnetSdk.getInstance().getMifareModule().halt();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função halt()", e.getMessage(), null);
    }
  }

  private void initPrinter(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      // Printer initialisation is a separate Dart call; nothing here ties it to the add or print
      // handlers.
      GetnetSdk.getInstance().getPrinterModule().init();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função init()", e.getMessage(), null);
    }
  }

  /**
   * Always answers success with a Boolean, never an error. If getInstance throws, it answers
   * false. A successful check also shows the success feedback as a side effect.
   */
  private void checkService(@NonNull final MethodCall call, @NonNull final Result result) {
    Boolean isOk = false;
  
    try {
      isOk = GetnetSdk.getInstance().isConnected();
      // If isConnected returned true and showSuccess then throws, the catch leaves isOk as true,
      // so Dart still gets true.
      GetnetSdk.getInstance().getFeedbackModule().showSuccess();
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failure when checking service: " + e.getMessage());
    }

    result.success(isOk);
  }

  private void activateNfc(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      // Answers "success" once activateNfc returns; any later NFC outcome is not reported on this
      // call.
      GetnetSdk.getInstance().getFeedbackModule().activateNfc();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função nfc()", e.getMessage(), null);
    }
  }

  private void turnOffAllLights(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      // Light handlers differ only in the SDK method and the text of the error message.
      GetnetSdk.getInstance().getLightModule().turnOffAllLights();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função offAll()", e.getMessage(), null);
    }
  }

  private void turnOffBlueLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getLightModule().turnOffBlueLight();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função offBlue()", e.getMessage(), null);
    }
  }

  private void turnOffGreenLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
        GetnetSdk.getInstance().getLightModule().turnOffGreenLight();
        result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função offGreen()", e.getMessage(), null);
    }
  }

  private void turnOffRedLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
        GetnetSdk.getInstance().getLightModule().turnOffRedLight();
        result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função offRed()", e.getMessage(), null);
    }
  }

  private void turnOffYellowLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
        GetnetSdk.getInstance().getLightModule().turnOffYellowLight();
        result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função offYellow()", e.getMessage(), null);
    }
  }

  private void turnOnAllLights(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
      GetnetSdk.getInstance().getLightModule().turnOnAllLights();
      result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função onAll()", e.getMessage(), null);
    }
  }

  private void turnOnBlueLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
        GetnetSdk.getInstance().getLightModule().turnOnBlueLight();
        result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função onBlue()", e.getMessage(), null);
    }
  }

  private void turnOnGreenLight(@NonNull final MethodCall call, @NonNull final Result result) {
    try {
        GetnetSdk.getInstance().getLightModule().turnOnGreenLight();
        result.success("success");
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      result.error("Falha ao executar a função onGreen()", e.getMessage(), null);
    }
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Channel names do not always match handler names: "service" goes to checkService, "init" to
    // initPrinter, "printAndRemovePaper" to printReceipt, and "getCardSerialNo" to
    // readCardSerialNo. Names are compared in order with equals, and anything unmatched falls
    // through to notImplemented.
    if (call.method.equals("service")) {
      checkService(call, result);
    } else if (call.method.equals("init")) {
      initPrinter(call, result);
    } else if (call.method.equals("defineFontFormat")) {
      defineFontFormat(call, result);
    } else if (call.method.equals("setGray")) {
      setGray(call, result);
    } else if (call.method.equals("addText")) {
      addText(call, result);
    } else if (call.method.equals("addQrCode")) {
      addQrCode(call, result);
    } else if (call.method.equals("addBarCode")) {
      addBarCode(call, result);
    } else if (call.method.equals("printAndRemovePaper")) {
      printReceipt(call, result);
    } else if (call.method.equals("getCardSerialNo")) {
      readCardSerialNo(call, result);
    } else if (call.method.equals("halt")) {
      haltDevice(call, result);
    } else if (call.method.equals("startBack")) {
      startBackScanner(call, result);
    } else if (call.method.equals("startFront")) {
      startFrontScanner(call, result);
    } else if (call.method.equals("success")) {
      showSuccess(call, result);
    } else if (call.method.equals("error")) {
      showError(call, result);
    } else if (call.method.equals("nfc")) {
      activateNfc(call, result);
    } else if (call.method.equals("custom")) {
      setCustomDelay(call, result);
    } else if (call.method.equals("digit")) {
      showDigit(call, result);
    } else if (call.method.equals("readCard")) {
      readCard(call, result);
    } else if (call.method.equals("stopReader")) {
      stopCardReader(call, result);
    } else if (call.method.equals("onAll")) {
      turnOnAllLights(call, result);
    } else if (call.method.equals("offAll")) {
      turnOffAllLights(call, result);
    } else if (call.method.equals("onRed")) {
      turnOnRedLight(call, result);
    } else if (call.method.equals("offRed")) {
      turnOffRedLight(call, result);
    } else if (call.method.equals("onBlue")) {
      turnOnBlueLight(call, result);
    } else if (call.method.equals("offBlue")) {
      turnOffBlueLight(call, result);
    } else if (call.method.equals("onYellow")) {
      turnOnYellowLight(call, result);
    } else if (call.method.equals("offYellow")) {
      turnOffYellowLight(call, result);
    } else if (call.method.equals("onGreen")) {
      turnOnGreenLight(call, result);
    } else if (call.method.equals("offGreen")) {
      turnOffGreenLight(call, result);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The Dart side must open a channel with the same "getnet" name, or none of these handlers
    // receive calls.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "getnet");
    channel.setMethodCallHandler(this);

    // Must be set before the connectService call below, which passes it to GetnetSdk.connect.
    context = flutterPluginBinding.getApplicationContext();

    // This connection attempt has no pending Dart call, so both outcomes are only logged.
    connectService(new ServiceCallback() {
        @Override
        public void onReady() {
            logger.info("Initialized!");
        }

        @Override
        public void onError(String message) {
            logger.log(Level.SEVERE, message);
        }
    });
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is cleared; the channel field is kept and nothing here disconnects the SDK.
    channel.setMethodCallHandler(null);
  }
}

// Stand-in for the PosDigital SDK's entry point: one registered instance that hands out the
// terminal's modules. With -Dgetnet.service=down the terminal has no PosDigital service.
package posdigital;

import android.content.Context;

import card.CardModule;
import feedback.FeedbackModule;
import light.LightModule;
import mifare.MifareModule;
import printer.PrinterModule;
import scanner.ScannerModule;

public final class GetnetSdk {
  private static GetnetSdk instance;

  private final PrinterModule printerModule = new PrinterModule();
  private final CardModule cardModule = new CardModule();
  private final ScannerModule scannerModule = new ScannerModule();
  private final MifareModule mifareModule = new MifareModule();
  private final LightModule lightModule = new LightModule();
  private final FeedbackModule feedbackModule = new FeedbackModule();

  public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError(Exception e);
  }

  public static void connect(Context context, ConnectionListener listener) {
    if (serviceDown()) {
      listener.onError(new IllegalStateException("PosDigital service not found on this terminal"));
      return;
    }
    if (instance == null) {
      instance = new GetnetSdk();
    }
    listener.onConnected();
  }

  public static GetnetSdk getInstance() {
    if (instance == null) {
      throw new IllegalStateException("GetnetSdk is not registered: call connect first");
    }
    return instance;
  }

  private static boolean serviceDown() {
    return "down".equals(Terminal.property("service"));
  }

  public boolean isConnected() {
    return !serviceDown();
  }

  public PrinterModule getPrinterModule() {
    return printerModule;
  }

  public CardModule getCardModule() {
    return cardModule;
  }

  public ScannerModule getScannerModule() {
    return scannerModule;
  }

  public MifareModule getMifareModule() {
    return mifareModule;
  }

  public LightModule getLightModule() {
    return lightModule;
  }

  public FeedbackModule getFeedbackModule() {
    return feedbackModule;
  }
}

// Stand-in for the SDK's camera scanner. -Dgetnet.scan.back=CODE and -Dgetnet.scan.front=CODE are
// what each camera sees; with nothing there the scan ends as its timeout would, without waiting.
package scanner;

import posdigital.Terminal;

public final class ScannerModule {
  public interface ScannerListener {
    void onResult(String result);

    void onTimeout();

    void onError(String message);

    void onCancelled();
  }

  public void startBackScan(int timeoutSeconds, ScannerListener listener) {
    scan("back", timeoutSeconds, listener);
  }

  public void startFrontScan(int timeoutSeconds, ScannerListener listener) {
    scan("front", timeoutSeconds, listener);
  }

  private void scan(String camera, int timeoutSeconds, ScannerListener listener) {
    String code = Terminal.property("scan." + camera);
    Terminal.show(camera + " camera: scanning for " + timeoutSeconds + " s");
    if (code == null) {
      listener.onTimeout();
    } else {
      Terminal.show(camera + " camera: read " + code);
      listener.onResult(code);
    }
  }
}

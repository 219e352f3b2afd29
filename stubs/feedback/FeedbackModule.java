// Stand-in for the SDK's feedback module: the success, error, digit and NFC signals, each played for
// the custom delay last set.
package feedback;

import posdigital.Terminal;

public final class FeedbackModule {
  private int delayMillis = 100;

  private void play(String signal) {
    Terminal.show(signal + " signal for " + delayMillis + " ms");
  }

  public void showSuccess() {
    play("success");
  }

  public void showError() {
    play("error");
  }

  public void showDigit() {
    play("digit");
  }

  public void activateNfc() {
    play("nfc");
  }

  public void setCustomDelay(int milliseconds) {
    delayMillis = milliseconds;
  }
}

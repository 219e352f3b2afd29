// Stand-in for the SDK's Mifare reader. -Dgetnet.mifare=CARDTYPE;SERIAL is the tag on the reader;
// a halted tag sleeps, unseen until another tag is presented.
package mifare;

import android.os.RemoteException;

import posdigital.Terminal;

public final class MifareModule {
  private String detectedSerial;
  private String haltedSerial;

  public interface MifareListener {
    void onCardDetected(int cardType) throws RemoteException;

    void onError(String errorMessage);
  }

  public void readSerial(MifareListener listener) throws RemoteException {
    String[] tag = Terminal.fields("mifare");
    if (tag == null || tag[1].equals(haltedSerial)) {
      detectedSerial = null;
      listener.onError("No Mifare tag on the reader");
      return;
    }
    haltedSerial = null;
    detectedSerial = tag[1];
    Terminal.show("mifare: tag " + detectedSerial + " of type " + tag[0] + " detected");
    listener.onCardDetected(Integer.parseInt(tag[0]));
  }

  public String getSerialNumber(int cardType) throws RemoteException {
    return detectedSerial;
  }

  public void halt() {
    Terminal.show("mifare: tag " + detectedSerial + " halted");
    haltedSerial = detectedSerial;
    detectedSerial = null;
  }
}

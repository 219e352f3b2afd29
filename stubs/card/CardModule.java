// Stand-in for the SDK's card reader. It first sends a prompt as a message, then reads
// -Dgetnet.card=BRAND;TYPE;OWNER, the card at the reader; with none there the read ends as its
// timeout would, without waiting for it.
package card;

import java.util.Arrays;

import posdigital.Terminal;

public final class CardModule {
  public interface CardReadListener {
    void onMessage(String message);

    void onError(String message);

    void onCardRead(CardInfo cardInfo);
  }

  public void readCard(int timeoutSeconds, String[] searchTypes, CardReadListener listener) {
    Terminal.show("card reader: waiting " + timeoutSeconds + " s for " + Arrays.toString(searchTypes));
    listener.onMessage("Present a card: " + String.join(", ", searchTypes));
    String[] card = Terminal.fields("card");
    if (card == null) {
      listener.onError("No card presented in " + timeoutSeconds + " s");
    } else if (!Arrays.asList(searchTypes).contains(card[1])) {
      listener.onError("Card type " + card[1] + " is not one of " + Arrays.toString(searchTypes));
    } else {
      Terminal.show("card reader: read " + card[0] + " " + card[1] + " card");
      listener.onCardRead(new CardInfo(card[0], card[1], card[2]));
    }
  }

  public void stopReader() {
    Terminal.show("card reader: stopped");
  }
}

// Stand-in for the SDK's printer module: builds a receipt and prints it to standard output as the
// terminal's paper. With -Dgetnet.paper=out the printer reports PAPER_OUT and prints nothing.
package printer;

import java.util.ArrayList;
import java.util.List;

import posdigital.Terminal;

public final class PrinterModule {
  private static final int PAPER_OUT = 2;
  private static final int PAPER_WIDTH = 32;
  private static final int DEFAULT_GRAY = 0;
  private static final int DEFAULT_FONT_FORMAT = 0;

  private final List<String> lines = new ArrayList<>();
  private int gray = DEFAULT_GRAY;
  private int fontFormat = DEFAULT_FONT_FORMAT;

  public interface PrinterListener {
    void onSuccess();

    void onError(int errorCode);
  }

  public void init() {
    lines.clear();
    gray = DEFAULT_GRAY;
    fontFormat = DEFAULT_FONT_FORMAT;
  }

  public void setGray(int gray) {
    this.gray = gray;
  }

  public void setFontFormat(int fontFormat) {
    this.fontFormat = fontFormat;
  }

  /** align: 0 left, 1 centre, 2 right, on a paper of PAPER_WIDTH characters. */
  public void addAlignedText(int align, String text) {
    int room = Math.max(0, PAPER_WIDTH - text.length());
    int indent = align == 1 ? room / 2 : align == 2 ? room : 0;
    lines.add(" ".repeat(indent) + text);
  }

  public void addBarCode(int align, String text) {
    addAlignedText(align, "[bar code] " + text);
  }

  public void addQrCode(int align, int size, String text) {
    addAlignedText(align, "[QR " + size + "] " + text);
  }

  public void print(PrinterListener listener) {
    if ("out".equals(Terminal.property("paper"))) {
      Terminal.show("printer: out of paper");
      listener.onError(PAPER_OUT);
      return;
    }
    Terminal.show("paper (gray " + gray + ", font format " + fontFormat + "):");
    for (String line : lines) {
      Terminal.show("paper | " + line);
    }
    lines.clear();
    listener.onSuccess();
  }
}

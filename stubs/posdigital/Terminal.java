// Stand-in for the terminal itself, under the SDK stand-in: what stands in front of it comes from
// the getnet.* system properties, read when asked, and what it does is a line on standard output.
package posdigital;

public final class Terminal {
  private Terminal() {
  }

  /** The system property getnet.NAME, or null when nothing is there. */
  public static String property(String name) {
    return System.getProperty("getnet." + name);
  }

  /** The property's fields split at ';', or null when nothing is there. */
  public static String[] fields(String name) {
    String value = property(name);
    return value == null ? null : value.split(";", -1);
  }

  public static void show(String line) {
    System.out.println("[terminal] " + line);
  }
}

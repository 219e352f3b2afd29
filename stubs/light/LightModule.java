// Stand-in for the SDK's light module: the terminal's red, yellow, blue and green lights, each kept
// on or off, their states shown after each change.
package light;

import java.util.LinkedHashMap;
import java.util.Map;

import posdigital.Terminal;

public final class LightModule {
  private final Map<String, Boolean> lights = new LinkedHashMap<>();

  public LightModule() {
    for (String light : new String[] {"red", "yellow", "blue", "green"}) {
      lights.put(light, false);
    }
  }

  private void set(boolean on, String... names) {
    for (String name : names) {
      lights.put(name, on);
    }
    StringBuilder line = new StringBuilder("lights:");
    lights.forEach((name, lit) -> line.append(' ').append(name).append(lit ? "=on" : "=off"));
    Terminal.show(line.toString());
  }

  public void turnOnAllLights() {
    set(true, lights.keySet().toArray(new String[0]));
  }

  public void turnOffAllLights() {
    set(false, lights.keySet().toArray(new String[0]));
  }

  public void turnOnRedLight() {
    set(true, "red");
  }

  public void turnOffRedLight() {
    set(false, "red");
  }

  public void turnOnYellowLight() {
    set(true, "yellow");
  }

  public void turnOffYellowLight() {
    set(false, "yellow");
  }

  public void turnOnBlueLight() {
    set(true, "blue");
  }

  public void turnOffBlueLight() {
    set(false, "blue");
  }

  public void turnOnGreenLight() {
    set(true, "green");
  }

  public void turnOffGreenLight() {
    set(false, "green");
  }
}

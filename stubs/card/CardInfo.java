// Stand-in for the SDK's card data: what the reader read off a card.
package card;

public final class CardInfo {
  private final String brand;
  private final String type;
  private final String owner;

  CardInfo(String brand, String type, String owner) {
    this.brand = brand;
    this.type = type;
    this.owner = owner;
  }

  public String getBrand() {
    return brand;
  }

  public String getType() {
    return type;
  }

  public String getOwner() {
    return owner;
  }
}

/*
 * Mutable holder for one workspace profile row: uuid, name, cardSize.
 */
package app.workspace;

public final class Profile {
  public long uuid;

  public String name;

  public int cardSize;

  public Profile() {
  }
}

/*
 * Exposes the app's custom permission name as a string constant.
 */
package net.cytenix.alphacomm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "net.cytenix.alphacomm.lycamobile_de.permission.C2D_MESSAGE";
  }
}

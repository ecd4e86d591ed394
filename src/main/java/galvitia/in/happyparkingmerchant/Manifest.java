/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package galvitia.in.happyparkingmerchant;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="galvitia.in.happyparkingmerchant.permission.C2D_MESSAGE";
  }

}

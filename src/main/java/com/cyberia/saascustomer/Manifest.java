/*
 * Holds the permission name string declared for the push service.
 */
package com.cyberia.saascustomer;

public final class Manifest {
  public static final class permission {
    public static final String saascustomer = "getui.permission.GetuiService.com.gznb.saascustomer";
  }
}

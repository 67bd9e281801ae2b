/*
 * Ids of bindable properties; setVariable and convertBrIdToString compare against them.
 */
package com.altero.pugpigbolt;

public class BR {
  public static final int _all = 0;

  public static final int theme = 1;
}

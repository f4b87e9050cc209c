package com.cylario.android;

/**
 * The data binding variable ids, as the binding compiler would number them (alphabetically, 0 is
 * "_all"); the adapters pass them to setVariable, the bindings check and notify them, and
 * DataBinderMapperImpl names them.
 */
public class BR {
  public static final int _all = 0;

  public static final int click = 1;

  public static final int data = 2;

  public static final int date = 3;

  public static final int income = 4;

  public static final int info = 5;

  public static final int msg = 6;

  public static final int reportData = 7;

  public static final int userBean = 8;
}

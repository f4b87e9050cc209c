package com.calnevel.base;

public final class R {
  public static final class color {
    public static final int black = 0x7f050024;

    public static final int purple_200 = 0x7f0502b5;

    public static final int purple_500 = 0x7f0502b6;

    public static final int purple_700 = 0x7f0502b7;

    public static final int teal_200 = 0x7f0502c6;

    public static final int teal_700 = 0x7f0502c7;

    public static final int white = 0x7f0502db;
  }

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f0700bf;

    public static final int ic_launcher_foreground = 0x7f0700c0;
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0e001a;

    public static final int ic_launcher_round = 0x7f0e001b;
  }

  public static final class string {
    public static final int app_name = 0x7f1000ac;
  }
}

package com.mirerel;

public abstract class R$drawable {
  /**
   * Resource ID; the 0x7f high byte marks an app package resource.
   */
  public static int bort_logo = 0x7f040000;
}

package com.mirerel;

public abstract class R$font {
  /**
   * Font IDs share type byte 05; low bytes number entries sequentially.
   */
  public static int dseg7 = 0x7f050000;
  
  public static int jetbrains_mono_bold = 0x7f050001;
  
  public static int jetbrains_mono_semibold = 0x7f050002;
  
  public static int rajdhani_bold = 0x7f050003;
  
  public static int rajdhani_semibold = 0x7f050004;
  
  public static int share_bold = 0x7f050005;
  
  public static int share_regular = 0x7f050006;
}

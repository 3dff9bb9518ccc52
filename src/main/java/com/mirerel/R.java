package com.mirerel;

public final class R {
  public static final class drawable {
    /**
     * Resource ID; the 0x7f high byte marks an app package resource.
     */
    public static int bort_logo = 0x7f040000;
  }
  public static final class font {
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
}

package androidx.lifecycle.runtime;

public final class R {
  public static final class id {
    /**
     * Non-final, so callers read this ID at run time, never inlined.
     */
    public static int view_tree_lifecycle_owner = 0x7f060068;
  }
}

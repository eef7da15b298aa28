package app.flags;

public interface Bootstrap {
  /**
   * Initializing the interface runs begin$, which also initializes Holder.
   */
  final boolean begin$ = begin$();

  // Reading the holder's instance forces the holder class to initialize.
  static boolean begin$() {
    Holder instance = Holder.INSTANCE;
    return true;
  }

  final class Holder {
    static final Holder INSTANCE = new Holder();
    private Holder() {}
  }
}

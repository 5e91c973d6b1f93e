package rx.android;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rx.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public transient static volatile IncrementalChange $change;

  public BuildConfig() throws InstantReloadException {
    initBody();
  }

  BuildConfig(Object[] args, InstantReloadException $ir) throws InstantReloadException {
    initWithArgs(args, $ir);
  }

  /**
   * Dispatches a call to one of the superclass methods, selected by the hash of its signature.
   */
  public static Object access$super(BuildConfig config, String str, Object... args) throws Throwable {
    switch (str.hashCode()) {
      case -2128160755:
        return config.super$toString();
      case -1600833221:
        config.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
        return null;
      case -1554832987:
        config.super$finalize();
        return null;
      case -1166127280:
        config.super$notify();
        return null;
      case -1021472056:
        config.super$wait(((Number) args[0]).longValue());
        return null;
      case -712101345:
        config.super$notifyAll();
        return null;
      case 201261558:
        return config.super$getClass();
      case 244142972:
        config.super$wait();
        return null;
      case 1403628309:
        return new Integer(config.super$hashCode());
      case 1814730534:
        return new Boolean(config.super$equals(args[0]));
      case 2025021518:
        return config.super$clone();
      default:
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", str, str.hashCode(), "rx/android/BuildConfig"));
    }
  }

  private void initBody() throws InstantReloadException {
    IncrementalChange change = $change;
    if (change != null) {
      Object[] args = new Object[1];
      args[0] = args;
      initWithArgs((Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), null);
    } else {}
    if (change != null) {
      change._access$dispatch("init$body.(Lrx/android/BuildConfig;)V", this);
    }
  }

  private void initWithArgs(Object[] args, InstantReloadException $ir) throws InstantReloadException {
    String str = (String) args[0];
    switch (str.hashCode()) {
      case -1968665286:{}
      break;case 199412558:
      initBody();
      break;default:
      throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", str, str.hashCode(), "rx/android/BuildConfig"));
    }
  }

  private String super$toString() {
    return super.toString();
  }

  private void super$wait(long timeout, int nanos) throws InterruptedException {
    super.wait(timeout, nanos);
  }

  private void super$finalize() throws Throwable {
    super.finalize();
  }

  private void super$notify() {
    super.notify();
  }

  private void super$wait(long timeout) throws InterruptedException {
    super.wait(timeout);
  }

  private void super$notifyAll() {
    super.notifyAll();
  }

  private Class super$getClass() {
    return super.getClass();
  }

  private void super$wait() throws InterruptedException {
    super.wait();
  }

  private int super$hashCode() {
    return super.hashCode();
  }

  private boolean super$equals(Object other) {
    return super.equals(other);
  }

  private Object super$clone() throws CloneNotSupportedException {
    return super.clone();
  }

}

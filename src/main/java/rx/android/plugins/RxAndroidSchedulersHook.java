/*
 * Supplies overridable hooks for Android scheduling: getDefaultInstance returns one shared
 * instance, onSchedule hands an action back unchanged, and getMainThreadScheduler returns null.
 * Those three methods and the no-argument constructor first read the static $change field; when it
 * is non-null they forward the call to its _access$dispatch with a method descriptor string and
 * return that result instead of running their own body. access$super lets static code reach this
 * object's Object methods by a string key.
 */
package rx.android.plugins;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * Allows changing Android-specific RxJava behavior.
 */
public class RxAndroidSchedulersHook {
  /**
   * Static, so one value governs every instance; volatile, so a replacement set by one thread is
   * seen by callers on others.
   */
  public transient static volatile IncrementalChange $change;

  /**
   * Built once at class initialisation, so getDefaultInstance returns this same object on every
   * call while $change is null.
   */
  private static final RxAndroidSchedulersHook DEFAULT_INSTANCE = new RxAndroidSchedulersHook();

  public static RxAndroidSchedulersHook getDefaultInstance() {
    // Read into a local so the null check and the dispatch use the same value even if another
    // thread swaps the field in between.
    IncrementalChange change = $change;
    if (change != null) {
      return (RxAndroidSchedulersHook) change._access$dispatch("getDefaultInstance.()Lrx/android/plugins/RxAndroidSchedulersHook;");
    }
    return RxAndroidSchedulersHook.DEFAULT_INSTANCE;
  }

  /**
   * @param action Scheduled action
   * @return The given <code>action</code> by default.
   */
  public Action0 onSchedule(Action0 action) {
    IncrementalChange change = $change;
    if (change != null) {
      return (Action0) change._access$dispatch("onSchedule.(Lrx/functions/Action0;)Lrx/functions/Action0;", this, action);
    }
    // The default is identity: the same reference comes back, including null, with no wrapping.
    return action;
  }

  /**
   * @return null by default.
   */
  public Scheduler getMainThreadScheduler() {
    IncrementalChange change = $change;
    if (change != null) {
      return (Scheduler) change._access$dispatch("getMainThreadScheduler.()Lrx/Scheduler;", this);
    }
    // A null return means this hook supplies no main-thread scheduler of its own.
    return null;
  }

  public RxAndroidSchedulersHook() {
    initBody();
  }

  RxAndroidSchedulersHook(Object[] args, InstantReloadException $ir) {
    initWithArgs(args, $ir);
  }

  /**
   * Dispatches a call to one of the superclass methods, selected by the hash of its signature.
   */
  public static Object access$super(RxAndroidSchedulersHook hook, String str, Object... args) throws Throwable {
    // A key whose hash matches no case throws InstantReloadException naming the key, its hash and
    // this class.
    switch (str.hashCode()) {
      case -2128160755:
        return hook.super$toString();
      case -1600833221:
        hook.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
        return null;
      case -1554832987:
        hook.super$finalize();
        return null;
      case -1166127280:
        hook.super$notify();
        return null;
      case -1021472056:
        hook.super$wait(((Number) args[0]).longValue());
        return null;
      case -712101345:
        hook.super$notifyAll();
        return null;
      case 201261558:
        return hook.super$getClass();
      case 244142972:
        hook.super$wait();
        return null;
      case 1403628309:
        // Primitive results are boxed because this method returns Object.
        return new Integer(hook.super$hashCode());
      case 1814730534:
        return new Boolean(hook.super$equals(args[0]));
      case 2025021518:
        return hook.super$clone();
      default:
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", str, str.hashCode(), "rx/android/plugins/RxAndroidSchedulersHook"));
    }
  }

  private void initBody() {
    IncrementalChange change = $change;
    if (change != null) {
      // The array holds itself as its only element before being passed to the dispatcher.
      Object[] args = new Object[1];
      args[0] = args;
      initWithArgs((Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), null);
    } else {}
    // The second dispatch receives the instance under construction.
    if (change != null) {
      change._access$dispatch("init$body.(Lrx/android/plugins/RxAndroidSchedulersHook;)V", this);
    }
  }

  private void initWithArgs(Object[] args, InstantReloadException $ir) {
    try {
      String str = (String) args[0];
      // One case does nothing; the other re-enters initBody, which dispatches again whenever
      // $change is set.
      switch (str.hashCode()) {
        case -1968665286:{}
        break;case -1035675501:
        initBody();
        break;default:
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", str, str.hashCode(), "rx/android/plugins/RxAndroidSchedulersHook"));
      }
    } catch (Throwable undeclared) {
      // Any throwable, including the checked InstantReloadException, leaves this method unchecked,
      // since it declares no throws clause.
      throw rethrow$(undeclared);
    }
  }

  /**
   * Rethrows the given throwable without declaring it as a checked exception.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // T is erased, so the cast does nothing at runtime; the RuntimeException return type only lets
    // callers write throw rethrow$(...), and the method never returns normally.
    throw (T) thrown;
  }

  /**
   * Each super$ helper gives the static access$super a way to call the Object implementation,
   * which a static method cannot do with super directly.
   */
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

/*
 * A deprecated scheduler that runs work on an Android Handler through LooperScheduler. Every entry
 * point first reads the static $change hook, and when it is set, forwards the call by a signature
 * string to the replacement instead of running its own body. The from method checks the handler
 * and builds the instance through the private constructor. access$super lets a replacement reach
 * inherited behaviour by switching on the hash code of a signature string and calling the matching
 * super$ bridge.
 */
package rx.android.schedulers;

import android.os.Handler;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import rx.Scheduler;
import rx.functions.Func1;

@Deprecated
public final class HandlerScheduler extends LooperScheduler {
    // Hot-swap hook: when set, calls are redirected to the replacement implementation.
    public static transient volatile IncrementalChange $change;

    @Deprecated
    public static HandlerScheduler from(Handler handler) throws InstantReloadException {
        // The volatile field is read once into a local, so the null check and the dispatch see the
        // same value even if another thread swaps it.
        IncrementalChange change = $change;
        if (change != null) {
            // When a replacement is installed it handles the whole call, including any null check,
            // and its Object result is cast back.
            return (HandlerScheduler) change._access$dispatch("from.(Landroid/os/Handler;)Lrx/android/schedulers/HandlerScheduler;",
                    handler);
        }
        // A null handler fails here with a clear message instead of being passed into the
        // superclass.
        if (handler == null) {
            throw new NullPointerException("handler == null");
        }
        return new HandlerScheduler(handler);
    }

    private HandlerScheduler(Handler handler) throws InstantReloadException {
        // Java requires super(handler) to run first, so the hook is only consulted after
        // LooperScheduler is built, and a replacement then supplies the rest of the constructor
        // body.
        super(handler);
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("init$body.(Lrx/android/schedulers/HandlerScheduler;Landroid/os/Handler;)V", this,
                    handler);
        }
    }

    // Invokes a superclass method selected by the hash code of its signature.
    public static Object access$super(HandlerScheduler scheduler, String s, Object... os) throws Throwable {
        // Each case unwraps arguments from os by position and boxes primitive results, while any
        // signature that matches no case falls through to default.
        switch (s.hashCode()) {
            case -2142777502:
                return scheduler.super$createWorker();
            case -2128160755:
                return scheduler.super$toString();
            case -1600833221:
                // Arguments arrive as boxed Numbers, so os[0] becomes the long timeout and os[1]
                // the int nanoseconds.
                scheduler.super$wait(((Number) os[0]).longValue(), ((Number) os[1]).intValue());
                return null;
            case -1554832987:
                scheduler.super$finalize();
                return null;
            case -1166127280:
                scheduler.super$notify();
                return null;
            case -1021472056:
                scheduler.super$wait(((Number) os[0]).longValue());
                return null;
            case -712101345:
                scheduler.super$notifyAll();
                return null;
            case 201261558:
                return scheduler.super$getClass();
            case 244142972:
                scheduler.super$wait();
                return null;
            case 958918483:
                return scheduler.super$when((Func1) os[0]);
            case 1403628309:
                return new Integer(scheduler.super$hashCode());
            case 1814730534:
                return new Boolean(scheduler.super$equals(os[0]));
            case 2025021518:
                return scheduler.super$clone();
            case 2130302033:
                return new Long(scheduler.super$now());
            default:
                // The message carries the signature, its hash code and the class path, which
                // identifies the call that matched no case.
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        s, Integer.valueOf(s.hashCode()), "rx/android/schedulers/HandlerScheduler"));
        }
    }

    /**
     * Each bridge exposes one inherited implementation, because the static access$super cannot use
     * super directly.
     */
    private Scheduler.Worker super$createWorker() {
        return super.createWorker();
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$wait(long p0, int p1) throws InterruptedException {
        super.wait(p0, p1);
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$notify() {
        super.notify();
    }

    private void super$wait(long p0) throws InterruptedException {
        super.wait(p0);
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

    private Scheduler super$when(Func1 p0) {
        return super.when(p0);
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private boolean super$equals(Object p0) {
        return super.equals(p0);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private long super$now() {
        return super.now();
    }
}

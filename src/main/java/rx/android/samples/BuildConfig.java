package rx.android.samples;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class BuildConfig {

    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "rx.android.samples";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";

    public static volatile transient IncrementalChange $change;

    public BuildConfig() throws InstantReloadException {
        this.init$0();
    }

    BuildConfig(Object[] args, InstantReloadException $ir) throws InstantReloadException {
        this.init$1(args, $ir);
    }

    // Routes a super call, chosen by the hash of its method name, for Instant Run.
    public static Object access$super(BuildConfig config, String name, Object... args) throws Throwable {
        switch (name.hashCode()) {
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
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        name, Integer.valueOf(name.hashCode()), "rx/android/samples/BuildConfig"));
        }
    }

    private void init$1(Object[] args, InstantReloadException $ir) throws InstantReloadException {
        String name = (String) args[0];
        int hashCode = name.hashCode();
        if (hashCode != -1968665286) {
            if (hashCode != -1846735288) {
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        name, Integer.valueOf(name.hashCode()), "rx/android/samples/BuildConfig"));
            }
            this.init$0();
            return;
        }
    }

    private void init$0() throws InstantReloadException {
        IncrementalChange localChange = $change;

        if (localChange != null) {
            Object[] init$args = new Object[1];
            init$args[0] = init$args;
            this.init$1((Object[]) localChange._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", init$args), null);
        }

        if (localChange != null) {
            localChange._access$dispatch("init$body.(Lrx/android/samples/BuildConfig;)V", this);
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

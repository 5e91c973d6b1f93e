package rx.android.samples;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class R {
	public static transient volatile IncrementalChange $change;

    public R() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R;)V", new java.lang.Object[] {this});
		}
	}

R(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(R self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -452482134: {
        	initDefault();
	        return;
		   
		}
    
        case -1968665286: {
	        return;
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R"));
	}
	}
    public static final class attr {
	public static transient volatile IncrementalChange $change;

    public attr() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$attr;)V", new java.lang.Object[] {this});
		}
	}

attr(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(attr self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$attr"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -1968665286: {
	        return;
		}
    
        case 630878425: {
        	initDefault();
	        return;
		   
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$attr"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class dimen {
	public static transient volatile IncrementalChange $change;
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;

    public dimen() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$dimen;)V", new java.lang.Object[] {this});
		}
	}

dimen(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(dimen self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$dimen"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case 1323433079: {
        	initDefault();
	        return;
		   
		}
    
        case -1968665286: {
	        return;
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$dimen"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class id {
	public static transient volatile IncrementalChange $change;
        public static final int button_run_scheduler=0x7f070000;

    public id() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$id;)V", new java.lang.Object[] {this});
		}
	}

id(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(id self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$id"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -1968665286: {
	        return;
		}
    
        case -658750653: {
        	initDefault();
	        return;
		   
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$id"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class layout {
	public static transient volatile IncrementalChange $change;
        public static final int main_activity=0x7f030000;

    public layout() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$layout;)V", new java.lang.Object[] {this});
		}
	}

layout(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(layout self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$layout"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -1931404974: {
        	initDefault();
	        return;
		   
		}
    
        case -1968665286: {
	        return;
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$layout"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class mipmap {
	public static transient volatile IncrementalChange $change;
        public static final int ic_launcher=0x7f020000;

    public mipmap() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$mipmap;)V", new java.lang.Object[] {this});
		}
	}

mipmap(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(mipmap self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$mipmap"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -1968665286: {
	        return;
		}
    
        case -264393296: {
        	initDefault();
	        return;
		   
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$mipmap"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class string {
	public static transient volatile IncrementalChange $change;
        public static final int app_name=0x7f050000;
        public static final int button_run_scheduler=0x7f050001;

    public string() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$string;)V", new java.lang.Object[] {this});
		}
	}

string(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(string self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$string"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case 448836281: {
        	initDefault();
	        return;
		   
		}
    
        case -1968665286: {
	        return;
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$string"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }
    public static final class style {
	public static transient volatile IncrementalChange $change;
        public static final int AppTheme=0x7f060000;
        public static final int TextViewStyle=0x7f060001;

    public style() throws InstantReloadException {
		super();
		
		initDefault();
	}
	
	private void initDefault() throws InstantReloadException {
		IncrementalChange change = $change;
		if (change != null) {
			// the argument array is passed as its own first element
			java.lang.Object[] args = new java.lang.Object[1];
			args[0] = args;
			initFromArgs((java.lang.Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", args), (InstantReloadException)null);
		}
		else {
		}
		
		if (change != null) {
			change._access$dispatch("init$body.(Lrx/android/samples/R$style;)V", new java.lang.Object[] {this});
		}
	}

style(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {
super();

	initFromArgs(args, $constructor_marker);
}

	public static java.lang.Object access$super(style self, java.lang.String name, java.lang.Object... args) throws java.lang.Throwable {
		switch (name.hashCode()) {
		case -2128160755:
			return self.super$toString();
		case -1600833221:
			self.super$wait(((java.lang.Number) args[0]).longValue(), ((java.lang.Number) args[1]).intValue());
			return null;
		case -1554832987:
			self.super$finalize();
			return null;
		case -1166127280:
			self.super$notify();
			return null;
		case -1021472056:
			self.super$wait(((java.lang.Number) args[0]).longValue());
			return null;
		case -712101345:
			self.super$notifyAll();
			return null;
		case 201261558:
			return self.super$getClass();
		case 244142972:
			self.super$wait();
			return null;
		case 1403628309:
			return new java.lang.Integer(self.super$hashCode());
		case 1814730534:
			return new java.lang.Boolean(self.super$equals(args[0]));
		case 2025021518:
			return self.super$clone();
		default:
			throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", name, name.hashCode(), "rx/android/samples/R$style"));
		}
	}

private void initFromArgs(java.lang.Object[] args, InstantReloadException $constructor_marker) throws InstantReloadException {

		
		java.lang.String event = (java.lang.String) args[ 0 ];
		switch (event.hashCode()) {
        case -1968665286: {
	        return;
		}
    
        case -70300937: {
        	initDefault();
	        return;
		   
		}

        default:
			   throw new InstantReloadException(java.lang.String.format("String switch could not find '%s' with hashcode %s in %s", event, event.hashCode(), "rx/android/samples/R$style"));
	}
	        }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
    }

	private java.lang.String super$toString() {
		return super.toString();
	}

	private void super$wait(long timeout, int nanos) throws java.lang.InterruptedException {
		super.wait(timeout, nanos);
	}

	private void super$finalize() throws java.lang.Throwable {
		super.finalize();
	}

	private void super$notify() {
		super.notify();
	}

	private void super$wait(long timeout) throws java.lang.InterruptedException {
		super.wait(timeout);
	}

	private void super$notifyAll() {
		super.notifyAll();
	}

	private java.lang.Class<?> super$getClass() {
		return super.getClass();
	}

	private void super$wait() throws java.lang.InterruptedException {
		super.wait();
	}

	private int super$hashCode() {
		return super.hashCode();
	}

	private boolean super$equals(java.lang.Object other) {
		return super.equals(other);
	}

	private java.lang.Object super$clone() throws java.lang.CloneNotSupportedException {
		return super.clone();
	}
}

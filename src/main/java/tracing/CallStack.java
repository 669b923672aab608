package tracing;

/** Where the current code was called from: "Class.method:line" of the caller's caller. */
public class CallStack {
    public static String get() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        if (st.length < 4) {
            return "";
        }
        StackTraceElement e = st[3];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}

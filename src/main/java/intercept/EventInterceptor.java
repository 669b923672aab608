package intercept;

/** A fragment that may take a touch or key event before its activity handles it. */
public interface EventInterceptor {
    default boolean shouldInterceptEvent(int type, int action) {
        return false;
    }
}

package handler;

/**
 * Tells a handler whether the object it serves is still alive.
 */
public interface AliveCheck {
    boolean isAlive();
}

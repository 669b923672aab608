package bus;

import logging.Logger;

/** The app's event bus: a posted event goes to each subscriber (an Observer added to it), on the poster's thread. */
public class AppEventBus extends java.util.Observable {
    private static final AppEventBus instance = new AppEventBus();

    public static AppEventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        Logger.log("AppEventBus", "post " + event);
        setChanged();
        notifyObservers(event);
    }
}

package bus;

import logging.Logger;

/** The app's event bus. No screen of the build subscribes yet, so a posted event is only logged. */
public class AppEventBus {
    private static final AppEventBus instance = new AppEventBus();

    public static AppEventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        Logger.log("AppEventBus", "post " + event);
    }
}

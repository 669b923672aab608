package z3;

import com.google.gson.Gson;

/** An object as JSON, for the log. */
public class DeviceInfoFormatter {

    public String format(Object o) {
        return new Gson().toJson(o);
    }
}

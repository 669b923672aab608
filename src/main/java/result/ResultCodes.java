package result;

/** Activity result codes of the app's screens; the code is the ordinal. */
public enum ResultCodes {
    RESULT_BIND_MANUAL_NEXT,
    RESULT_LAMP_DELETE,
    RESULT_SETTING_COMBINE_ALARM
}

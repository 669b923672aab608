package ya;

/**
 * The adding status a camera reports on its hotspot (XmDevParamsFromAp.getAp_adding_status()), compared by
 * ordinal: 0 nothing to report, 1 the router refused the Wi-Fi password.
 */
public enum ApAddingStatus {
    AAS_NONE,
    AAS_ROUTER_PASSWORD_ERR
}

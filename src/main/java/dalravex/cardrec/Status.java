package dalravex.cardrec;

/**
 * How a card scan ended: recognized, failed, or cancelled by the user.
 */
public enum Status {
    SCAN_SUCCESS,
    SCAN_FAILED,
    SCAN_CANCEL
}

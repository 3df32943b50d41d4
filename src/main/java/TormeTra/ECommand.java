package TormeTra;

/**
 * Enum příkazů povolených k použití místo zadaného reálného času<br/>
 * <br/>
 */
public enum ECommand {
    /**
     * Možnost pouze vyčistit plátno.
     */
    CLEAR,
    /**
     * Možnost odstranit vše a začít od-znovu.
     */
    REMOVE,
    FILL,
    VISIBLE,
    /**
     * Appending constants after this one leaves the ordinals of existing ones unchanged.
     */
    ALWAYSVISIBLE,
}

// Stand-in for the consent SDK's form error.
package consent;

/**
 * Holds a form error's code and message, fixed at construction and returned unchanged by its
 * getters.
 */
public class ConsentFormError {
    private final int code;
    private final String message;

    public ConsentFormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

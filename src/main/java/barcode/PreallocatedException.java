/*
 * Supplies an exception to throw without building a stack trace, reusing one shared instance
 * unless stack capture is enabled.
 */
package barcode;

public final class PreallocatedException extends BarcodeException {
    private static final PreallocatedException INSTANCE;

    static {
        INSTANCE = new PreallocatedException();
        INSTANCE.setStackTrace(BarcodeException.EMPTY_STACK_TRACE);
    }

    private PreallocatedException() {
    }

    public static PreallocatedException getInstance() {
        // The flag is read on every call, so changing it affects the next getInstance.
        return BarcodeException.captureStackTrace ? new PreallocatedException() : INSTANCE;
    }
}

/*
 * Contract for turning a string into a barcode matrix of a given format, size and hints.
 */
package barcode;

import java.util.Map;

public interface Writer {
    common.BarcodeMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws EncodeException;
}

/*
 * Three fixed groups of barcode formats: one-dimensional codes, QR codes and Data Matrix, held
 * apart so each group can be chosen separately.
 */
package app.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

// The formats the scanner looks for: one-dimensional codes, QR codes, Data Matrix
public final class BarcodeFormats {
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing an entry throws.
     */
    public static final Collection<BarcodeFormat> primaryFormats = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF);
    public static final Collection<BarcodeFormat> secondaryFormats = Collections.singletonList(BarcodeFormat.QR_CODE);
    public static final Collection<BarcodeFormat> extraFormats = Collections.singletonList(BarcodeFormat.DATA_MATRIX);
}

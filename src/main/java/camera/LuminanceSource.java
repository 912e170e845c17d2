/*
 * Gives the ZXing decoders the luminance of a camera frame by reading bytes straight from its Y
 * plane inside a crop rectangle. Row reads and matrix reads use the same offset, (y + top) *
 * dataWidth + left. Pixel (0,0) of this source is therefore pixel (left, top) of the frame.
 */
package camera;

// A planar YUV frame (its Y plane first) cropped to the rectangle left, top, width, height
public final class LuminanceSource extends com.google.zxing.LuminanceSource {
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public LuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // For a 640-wide frame with left 100, a width of 540 fits and 541 throws.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= height) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        // A caller's buffer is reused when it is long enough; otherwise a new one of exactly width
        // bytes is returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(data, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // This is always a fresh copy, even when the crop covers the whole frame.
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, (y + top) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}

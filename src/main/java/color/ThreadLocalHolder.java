/*
 * Gives each thread its own slot for a double array, so threads do not overwrite each other's
 * buffer.
 */
package color;

// Per-thread XYZ colour array used to judge the status bar colour's lightness
public final class ThreadLocalHolder {
    public static final ThreadLocal<double[]> threadLocal = new ThreadLocal<>();
}

/*
 * Identifies a file by its leading bytes, using a shared table that maps hex prefixes to
 * extensions. The first constructor call fills the table, and that must happen before
 * detectExtension, which returns bin while the table is empty.
 */
package app.filetype;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

// Names a file's type from its first bytes; the constructor loads the signature table
public final class FileTypeDetector {
    /**
     * LinkedHashMap keeps insertion order, so prefixes are tried in the order they are put.
     */
    public static final Map<String, String> signatures = new LinkedHashMap<>();

    public FileTypeDetector(Context context) {
        synchronized (signatures) {
            // Only the first instance fills the table; later ones find it already filled.
            if (signatures.isEmpty()) {
                signatures.put("89504E47", "png");
                signatures.put("FFD8FF", "jpg");
                signatures.put("47494638", "gif");
                signatures.put("424D", "bmp");
                signatures.put("25504446", "pdf");
                signatures.put("504B0304", "zip");
                signatures.put("52494646", "webp");
                signatures.put("1F8B08", "gz");
            }
        }
    }

    // The type whose signature starts the file, else "bin"
    public static String detectExtension(File file) throws IOException {
        // Up to eight bytes are read, more than the longest prefix needs.
        byte[] head = new byte[8];
        int count;
        try (InputStream in = new FileInputStream(file)) {
            // A single read may return fewer bytes; an empty file gives -1, so the loop does not
            // run and bin is returned.
            count = in.read(head);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Two uppercase hex digits per byte, so bytes 0x0A and 0xFF become 0AFF, the same form
            // as the table's keys.
            hex.append(String.format("%02X", head[i]));
        }
        synchronized (signatures) {
            for (Map.Entry<String, String> entry : signatures.entrySet()) {
                if (hex.toString().startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return "bin";
    }
}

package dialog;

// Marks the activity that hosts a capture (the QR scanner)
public interface CaptureListener {
}

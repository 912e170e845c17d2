package app.dialog;

// The helper DialogUtil holds
public final class DialogHelper {
}

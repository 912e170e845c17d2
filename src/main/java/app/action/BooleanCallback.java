package app.action;

// A callback by mode: 23 is the background executor (DialogUtil.getPermissionCallback)
public class BooleanCallback {
    public final int mode;
    public final Object target;

    public BooleanCallback(int mode) {
        this(mode, null);
    }

    public BooleanCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}

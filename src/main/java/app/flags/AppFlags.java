package app.flags;

public final class AppFlags {
    public static int value;
    public static int mode;
}

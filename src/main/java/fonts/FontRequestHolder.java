/*
 * Keeps the callback untyped, so each user casts it to its real type.
 */
package fonts;

// A font request and the callback its typeface goes to (ActionRunner mode 14)
public final class FontRequestHolder {
    public Object callback;
}

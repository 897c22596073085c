package app.separator;

/**
 * A separator text, such as the single space of TextSeparators.space.
 */
public final class Separator {
    public final String value;

    public Separator(String value) {
        this.value = value;
    }
}

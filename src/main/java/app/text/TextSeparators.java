/*
 * Exposes one shared Separator, built from a single space, as a static constant.
 */
package app.text;

import app.separator.Separator;

import java.io.Serializable;

public abstract class TextSeparators implements Serializable {
    public static final Separator space = new Separator(" ");
}

/*
 * Holds three fixed integer resource identifiers as public static constants.
 */
package app.res;

public abstract class ResourceIds {
    public static final int firstResourceId = 2130968620;
    public static final int secondResourceId = 2130968978;
    public static final int thirdResourceId = 2130969154;
}

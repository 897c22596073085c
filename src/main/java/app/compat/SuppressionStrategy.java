/*
 * Routes Kotlin's addSuppressed through Throwable.addSuppressed when the Android SDK level is at
 * least 19 or cannot be read, and otherwise defers to the superclass. The SDK level is read once,
 * by reflection, inside a nested holder class.
 */
package app.compat;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressionStrategy extends kotlin.internal.PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Added suppressed exceptions have been introduced in API level 19.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private final boolean isSdkAtLeast(int sdk) {
        Integer sdkInt = SdkIntHolder.SDK_INT;
        // Null means the level is unknown, for example off Android, and counts as new enough. So
        // SDK_INT 18 with sdk 19 gives false, while null gives true.
        return sdkInt == null || sdkInt >= sdk;
    }

    /**
     * The JVM runs this static block once, on first access to SDK_INT, and class initialization is
     * thread-safe.
     */
    private static final class SdkIntHolder {

        public static final SdkIntHolder INSTANCE = new SdkIntHolder();
        public static final Integer SDK_INT;

        static {
            Integer sdkInt;
            try {
                Class<?> buildClass =
                        Class.forName("android.os.Build$VERSION");

                Field field = buildClass.getField("SDK_INT");
                // SDK_INT is a static field, so no receiver is passed.
                Object fieldValue = field.get(null);
                if (!(fieldValue instanceof Integer)) {
                    fieldValue = null;
                }
                sdkInt = (Integer) fieldValue;
            } catch (Throwable t) {
                sdkInt = null;
            }
            if (sdkInt != null) {
                int value = sdkInt;
                // Zero or negative values become null and are treated like an unknown level.
                sdkInt = value > 0 ? value : null;
            }
            SDK_INT = sdkInt;
        }
    }
}

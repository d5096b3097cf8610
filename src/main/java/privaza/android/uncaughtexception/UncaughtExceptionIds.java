package privaza.android.uncaughtexception;

/**
 * Resource IDs used by this library
 */

public final class UncaughtExceptionIds {
    public static final class PrimaryIds {
        // Raw Android resource id
        public static final int primaryId = 2131362102;
    }

    public static final class SecondaryIds {
        // Raw Android resource id
        public static final int secondaryId = 2131558549;
    }

}

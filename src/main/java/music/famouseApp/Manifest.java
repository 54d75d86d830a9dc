/*
 * Holds string constants naming permissions, grouped in a nested permission class.
 */
package music.famouseApp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.freenes.appmp3.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    }
}

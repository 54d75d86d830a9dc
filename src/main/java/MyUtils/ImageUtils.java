package MyUtils;

import MyClasses.Song;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;

public class ImageUtils {

    static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * The bitmap made smaller by scale and blurred with a box of the given radius (two passes,
     * rows then columns); null when it can't be blurred.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int scale, int radius) {
        if (sentBitmap == null || radius < 1 || scale < 1)
            return null;
        int w = Math.max(1, sentBitmap.getWidth() / scale);
        int h = Math.max(1, sentBitmap.getHeight() / scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, w, h, false).copy(Bitmap.Config.ARGB_8888, true);

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurLines(pix, tmp, w, h, 1, w, radius);
        blurLines(tmp, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // averages each line of `length` pixels (step apart), `lines` lines (next apart)
    static void blurLines(int[] in, int[] out, int length, int lines, int step, int next, int radius) {
        for (int l = 0; l < lines; l++) {
            int start = l * next;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * The album art of a local song, as a content uri string.
     */
    public static String getImagePath(long albumId) {
        return ContentUris.withAppendedId(albumArtUri, albumId).toString();
    }

    public static Uri getArtwork(Song song) {
        return ContentUris.withAppendedId(albumArtUri, song.AlbumId);
    }
}

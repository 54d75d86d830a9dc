/*
 * Turns a JSON response into Song objects that have no database row yet, and reads single strings
 * from JSON, falling back to an empty string.
 */
package MyClasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsParser {


    /**
     * Expects an object whose "response" key is an array. Entries that parseSong rejects are
     * skipped, while malformed JSON or a missing array gives null rather than an empty list.
     */
    public  static List<Song> parseSongs (String json)
    {
        List<Song> result = null;
            try {
                 JSONObject object = new JSONObject(json);
                JSONArray ar  = object.getJSONArray("response");
                result = new ArrayList<Song>();
                for (int I = 0; I<ar.length();I++)
                {
                    Song song = parseSong(ar.getJSONObject(I));
                    if (song != null)
                        result.add(song);
                }

            } catch (Exception e) {
               Log.e("Error :SongsParser","parseSongs :" + e.getMessage());
                e.printStackTrace();
                result = null;
            }
  return result;

    }
    /**
     * Any missing or wrongly typed key is logged and makes this return null.
     */
    public static Song parseSong (JSONObject object)
    {
        Song result = null;
        try {
          String title =     object.getString("title");
            String image =   object.getString("img");
          String artist =     object.getString("artist");
           String genre =   object.getString("genre");
           String artist_image = object.getString("artist_image");
            int size = object.getInt("size");
           int id   =object.getInt("id");
            int duration = object.getInt("duration");

             // By DbHelper's argument order, the JSON id goes in the SongId position, -1 in the
             // row-id position because no row exists yet, and AlbumId is 0.
             result =  new Song (title,"",genre,artist,artist_image,image,"",size,-1,duration,id,0);
        } catch (Exception e) {
            Log.e("Error :SongsParser","parseSongs :" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
/**
 * Returns "" when the key is absent or cannot be read, so callers cannot tell that case from an
 * empty value.
 */
public static String  getStringFromJson(JSONObject jo, String pref)
{
    String result = "";
    try {
      result = jo.getString(pref);
    } catch (Exception ee) {
        Log.e("getStringFromJson","pref:" + pref + "/" + ee.getMessage());
        ee.printStackTrace();
    }
    return result;
}
}

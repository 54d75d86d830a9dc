/*
 * Builds Playlist objects from the explore JSON, hands each song to SongsParser.parseSong and
 * drops the songs it returns null for.
 */
package MyClasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistParser {

    /**
     * Reads the explore answer: {"response":[{"id","title","genre","cover","backgroundColor","songs":[...]}]},
     * the songs as SongsParser reads them. Null when the answer can't be read.
     */
    public static List<Playlist> parsePlaylists(String json)
    {
        List<Playlist> result = null;
        try {
            JSONObject object = new JSONObject(json);
            JSONArray ar = object.getJSONArray("response");
            result = new ArrayList<Playlist>();
            for (int I = 0; I < ar.length(); I++)
            {
                result.add(parsePlaylist(ar.getJSONObject(I)));
            }
        } catch (Exception e) {
            Log.e("Error :PlaylistParser", "parsePlaylists :" + e.getMessage());
            e.printStackTrace();
            // One bad playlist or missing field discards the whole answer: the partly filled list
            // is replaced by null.
            result = null;
        }
        return result;
    }

    public static Playlist parsePlaylist(JSONObject object) throws Exception
    {
        // A missing title, cover or id throws; genre and backgroundColor are read through
        // SongsParser.getStringFromJson.
        Playlist result = new Playlist(object.getString("title"),
                SongsParser.getStringFromJson(object, "genre"),
                object.getString("cover"),
                object.getInt("id"),
                SongsParser.getStringFromJson(object, "backgroundColor"));
        // A playlist with no songs array throws, while an empty array gives a playlist with no
        // songs.
        JSONArray ar = object.getJSONArray("songs");
        for (int I = 0; I < ar.length(); I++)
        {
            Song song = SongsParser.parseSong(ar.getJSONObject(I));
            if (song != null)
                result.songs.add(song);
        }
        return result;
    }
}

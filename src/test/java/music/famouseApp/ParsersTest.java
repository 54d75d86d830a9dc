/*
 * Checks the two JSON parsers on small answers: SongsParser for search answers and PlaylistParser
 * for explore answers. Both return null when the text is not JSON or a required key is missing.
 * SongsParser returns an empty list for an empty response array.
 */
package music.famouseApp;

import MyClasses.Playlist;
import MyClasses.PlaylistParser;
import MyClasses.Song;
import MyClasses.SongsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * One song object used in every answer, with its duration in ms.
     */
    static final String SONG = "{\"id\":7,\"title\":\"T\",\"artist\":\"A\",\"genre\":\"G\",\"img\":\"i\",\"artist_image\":\"ai\",\"size\":99,\"duration\":61000}";

    @Test
    public void songsParserReadsTheSearchAnswerAndRefusesBadJson() {
        List<Song> songs = SongsParser.parseSongs("{\"response\":[" + SONG + "]}");
        assertEquals(1, songs.size());
        Song s = songs.get(0);
        assertEquals(7, s.SongId);
        assertEquals("T", s.title);
        assertEquals("A", s.artist);
        assertEquals(61000, s.duration);
        // The stream address is built from the song id.
        assertEquals("http://music.example/musicApp/song.php?id=7", s.getStream());

        assertNull(SongsParser.parseSongs("not json"));
        // A missing response key gives null, while an empty response array gives an empty list.
        assertNull(SongsParser.parseSongs("{\"songs\":[]}"));
        assertEquals(0, SongsParser.parseSongs("{\"response\":[]}").size());
    }

    @Test
    public void playlistParserReadsTheExploreAnswerAndRefusesBadJson() {
        List<Playlist> list = PlaylistParser.parsePlaylists("{\"response\":[{\"id\":5,\"title\":\"P\",\"cover\":\"c\",\"songs\":[" + SONG + "," + SONG + "]}]}");
        assertEquals(1, list.size());
        Playlist p = list.get(0);
        assertEquals(5, p.id);
        assertEquals("P", p.title);
        // Parsed playlists are marked as not made by the user.
        assertFalse(p.createdByUser);
        assertEquals(2, p.getSongsCount());
        // Two songs of 61000 ms make 122 s, shown as 02:02.
        assertEquals("02:02", p.getDurationAsString());

        assertNull(PlaylistParser.parsePlaylists("<html>"));
        // A playlist without a songs key makes the whole parse return null.
        assertNull(PlaylistParser.parsePlaylists("{\"response\":[{\"id\":5,\"title\":\"P\",\"cover\":\"c\"}]}"));
    }
}

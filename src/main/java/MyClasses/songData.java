/*
 * Bundles a song with its playlist and a song list so they travel as one value.
 */
package MyClasses;

import java.util.List;

public class songData {
    public Playlist playlist;
    public Song song;
    public List<Song> songs;

    public songData(Song song, Playlist playlist, List<Song> songs)
    {
        this.song = song;
        this.playlist = playlist;
        this.songs = songs;
    }
}

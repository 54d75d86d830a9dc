/*
 * Describes one music track, either a local file or a remote song, and maps it to stream, cover
 * and file locations. Download state is kept in two places: the downloaded flag, which makes
 * getStream return the stored stream, and the DbHelper record changed through the setDownload
 * methods. Download events are keyed by SongId plus a per-event suffix.
 */
package MyClasses;

import Config.Config_2;

import FenbeNex.DbHelper;

import MyUtils.ImageUtils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.Serializable;

public class Song implements Serializable {
   public    String  title;
    public String    artist;
    public String    artistImg;
    public  String    genre;
    public  String    image;
    String  stream;
    public int id;
    public int duration;
    public int    size;
    public int  SongId;
    public boolean isLocalMusic = false;
   public   long AlbumId;
    public boolean downloaded = false;


    /**
     * The description argument is not stored. The id and SongId are kept separately, and SongId is
     * the one used by tags, the remote URL and equals.
     */
    public  Song( String title, String description, String genre,   String artist, String artistImg,String img, String stream, int size, int id, int duration, int SongId,long AlbumId) {
   this.title = title;
        this.AlbumId = AlbumId;
        this.genre = genre;
        this.SongId = SongId;
        this.artist = artist;
        this.artistImg =artistImg;
        this.image = img;
        this.stream = stream;
        this.size = size;
        this.id = id;
        this.duration = duration;
    }
    /**
     * Suffixes are ds for start, dp for progress, dpd for paused, df for finished and dfd for
     * failed; for example, SongId 42 finishes with tag 42df.
     */
    public String    getDownloadFinishedEventTag()
    {
        return SongId +"df";
    }
    public String    getDownloadFaildEventTag()
    {
        return SongId +"dfd";
    }
    /**
     * These methods only delegate to DbHelper, and none of them changes the downloaded flag on
     * this object.
     */
    public  void    setDownloaded(DbHelper db)
    {
       db.setSongToDownloaded(this);


    }
    public void setDownloadFaild(DbHelper db)
    {
        db.setSongStateToFaild(this);
    }
    public void setDownloadPaused(DbHelper db)
    {
        db.setSongStateToPaused(this);
    }
    public void setDownloadStateNormal(DbHelper db)
    {
        db.setSongStateToNormal(this);
    }

    @Override
    public Song clone()
    {
        // The two flags are copied by hand because the constructor does not set them.
        Song result = new Song( this.title, "",  this.genre, this.artist, this.artistImg, this.image, this.stream, this.size, this.id, this.duration ,this.SongId,this.AlbumId);
        result.downloaded = this.downloaded;
        result.isLocalMusic = this.isLocalMusic;
        return result;
    }
    public boolean remove (Context ctx)
    {
        // For a non-local song this is the copy in the download folder, named from the title.
        File file = new File (getFilePath());

        boolean result = false;
        if (file.exists())
        {
            result =  file.delete();

            // The media scanner is asked to rescan only when a file existed.
            MediaScannerConnection.scanFile(ctx, new String[] {stream}, new String[] { "mp3/*"}, null);
        }
        return result;
    }
    public String getStream() {
        // Remote songs are streamed from the server unless they are local or already downloaded
        return (isLocalMusic || downloaded) ? stream :  "http://music.example/musicApp/song.php?id=" + SongId;
    }
    public String getDownloadStartEventTag()
    {
        return SongId +"ds";
    }
    public String getDownloadPausedEventTag()
    {
        return SongId + "dpd";
    }
    public String getDownloadProgressEventTag()
    {
        return SongId +"dp";
    }
    /**
     * For remote songs, "large" in the image URL becomes "t300x300", so cover-large.jpg becomes
     * cover-t300x300.jpg. A null image makes replace throw, and the catch leaves the result null.
     */
    public String getLargeCover()
    {
        String result = "";
        if (isLocalMusic)
            result = ImageUtils.getImagePath(AlbumId).toString() ;
        else {
            result = this.image;
            try {
                result = this.image.replace("large","t300x300");
            }catch (Exception e){}
        }
        return result;
    }
    /**
     * Unlike getLargeCover, this returns the remote image URL unchanged.
     */
    public String getMediumCover()
    {
        String result = "";
        if (isLocalMusic)
            result = ImageUtils.getImagePath(AlbumId).toString() ;
        else
            result = this.image;
        return result;
    }
    /**
     * The path is the title plus .mp3, so two songs with the same title map to one path.
     */
    public String   getFilePath()
    {
        return  isLocalMusic ? stream :
                Config_2.getDownloadFolderPath () + "/" + toFileName(title) + ".mp3";
    }
    /**
     * Replaces '/' and the platform separator with '_', so AC/DC becomes AC_DC. A null name gives
     * null, which string concatenation turns into "null".
     */
    private static String toFileName(String name)
    {
        return name == null ? null : name.replace('/', '_').replace(File.separatorChar, '_');
    }
    /**
     * This overloads rather than overrides Object.equals, so collections still compare Song
     * objects by identity.
     */
    public boolean equals (Song song)
    {
        return song.SongId == this.SongId;
    }
    public boolean isDownloaded(DbHelper db)
    {
        return db.isDownloaded(this);
    }
    /**
     * Checks the disk only, separately from the flag and the DbHelper state.
     */
    public boolean fileExist(Context ctx)
    {
        File file = new File (getFilePath());
        return file.exists();
    }
}

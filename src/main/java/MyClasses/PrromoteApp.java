/*
 * Holds the data for one promoted app entry, whose type code picks its layout: 1 means a detailed
 * entry and 2 means a single image.
 */
package MyClasses;

public class PrromoteApp {
    public String title;
    public String id;
    public String actionBtn;
    public String description;
    public String url;
    public String coverUrl;
    public String icon;
    public int type;
    public String downloads;
    public int maxShow;

    public boolean isOneImageType ()
    {
        return type == 2;
    }
    public boolean isDetailledType()
    {
        return type == 1;
    }
    public PrromoteApp (  String id,String title, String description, String url, String coverUrl, String icon, int type, String downloads, String actionBtn , int maxShow) {
        this.title = title;
        this.id = id;
        this.actionBtn=actionBtn;
        this.description = description;
        this.url = url;
        this.coverUrl = coverUrl;
        this.icon = icon;
        this.type=type;
        this.downloads = downloads;
        this.maxShow = maxShow;
    }
    /**
     * This shorter constructor is for image-only entries. It leaves title, description, icon and
     * downloads null, so only the fields set here can be used.
     */
    public PrromoteApp ( String id, String coverUrl, String actionBtn , String url ,int type , int maxShow )
    {
        this.id = id;
        this.coverUrl=coverUrl;
        this.type=type;
        this.actionBtn=actionBtn;
        this.url = url;
        this.maxShow = maxShow;
    }
}

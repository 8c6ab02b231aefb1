package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态内容 (the content JSON: text, images, urlshare; see JSONKey)
 */
public class FeedContent implements Serializable {

    private String text;

    private ArrayList<ResImage> images;

    private UrlShare urlshare;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<ResImage> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public void setImages(List<ResImage> images) {
        this.images = images == null || images instanceof ArrayList ? (ArrayList<ResImage>) images : new ArrayList<>(images);
    }

    public UrlShare getUrlshare() {
        return urlshare;
    }

    public void setUrlshare(UrlShare urlshare) {
        this.urlshare = urlshare;
    }
}

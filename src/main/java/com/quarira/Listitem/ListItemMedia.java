package com.quarira.Listitem;

// One image (type 0) or video link (type 1) of a product.
public class ListItemMedia {
    private String media;
    private int media_type;

    public ListItemMedia(String media, int media_type) {
        this.media = media;
        this.media_type = media_type;
    }

    public String getMedia() {
        return media;
    }

    public int getMedia_type() {
        return media_type;
    }
}

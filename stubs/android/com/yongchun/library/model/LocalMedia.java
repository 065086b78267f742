// Stand-in for the yongchun image selector's LocalMedia (com.yongchun.library.model), in the
// form this app uses: a photo by local path, compressed path, server URL or drawable id, with an
// optional description that may be locked for editing.
package com.yongchun.library.model;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private int imageId;
    private String path;
    private String compressPath;
    private String pathUrl;
    private String text;
    private boolean textEnable;

    public LocalMedia() {
    }

    public LocalMedia(int imageId, String path, String pathUrl, String text, boolean textEnable) {
        this.imageId = imageId;
        this.path = path;
        this.pathUrl = pathUrl;
        this.text = text;
        this.textEnable = textEnable;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // The app reads and writes this both as `textEnable` and as `isTextEnable`.
    public boolean isTextEnable() {
        return textEnable;
    }

    public boolean getTextEnable() {
        return textEnable;
    }

    public void setTextEnable(boolean textEnable) {
        this.textEnable = textEnable;
    }
}

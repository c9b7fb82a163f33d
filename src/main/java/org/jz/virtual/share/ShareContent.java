/*
 * Mutable holder for one share: its kind, title, text, link, optional file and image path, plus
 * the target platform. ShareDialogHelper fills it and ShareManager reads it to build intents or
 * platform handlers.
 */
package org.jz.virtual.share;

import java.io.File;

public class ShareContent {
    /**
     * Holds ShareManager.TYPE_TEXT or TYPE_IMAGE in the shown code.
     */
    private int type;
    private String title;
    private String text;
    private String url;
    private File file;

    /**
     * Set by ShareManager.fillDefaultContent to the external-storage share.png path.
     */
    private String imagePath;

    /**
     * Public field with no accessor; callers assign it directly.
     */
    public ShareManager.ShareAppName shareAppName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

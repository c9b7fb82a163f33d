/*
 * ShareHandler preset to one fixed target package name.
 */
package org.jz.virtual.share.platform;

import org.jz.virtual.share.ShareContent;

public class QZoneShareHandler extends ShareHandler {

    public QZoneShareHandler(ShareContent content) {
        super(content, "com.qzone");
    }
}

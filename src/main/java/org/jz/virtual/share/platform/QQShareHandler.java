/*
 * ShareHandler preset to one fixed target package name.
 */
package org.jz.virtual.share.platform;

import org.jz.virtual.share.ShareContent;

public class QQShareHandler extends ShareHandler {

    public QQShareHandler(ShareContent content) {
        super(content, "com.tencent.mobileqq");
    }
}

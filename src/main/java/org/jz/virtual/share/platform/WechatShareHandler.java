/*
 * ShareHandler preset to one fixed target package name.
 */
package org.jz.virtual.share.platform;

import org.jz.virtual.share.ShareContent;

public class WechatShareHandler extends ShareHandler {

    public WechatShareHandler(ShareContent content) {
        super(content, "com.tencent.mm");
    }
}

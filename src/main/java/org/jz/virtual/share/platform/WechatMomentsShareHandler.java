/*
 * Uses the same package name as WechatShareHandler, so both send to one app.
 */
package org.jz.virtual.share.platform;

import org.jz.virtual.share.ShareContent;

public class WechatMomentsShareHandler extends ShareHandler {

    public WechatMomentsShareHandler(ShareContent content) {
        super(content, "com.tencent.mm");
    }
}

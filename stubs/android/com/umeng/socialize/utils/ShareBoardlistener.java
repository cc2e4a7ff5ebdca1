// Stand-in for UMeng's ShareBoardlistener: told which share board button was tapped.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    void onclick(SnsPlatform platform, SHARE_MEDIA media);
}

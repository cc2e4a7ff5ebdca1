/*
 * Activity opened through an in-app scheme URL. After the base class handles any push payload, it
 * logs the URI parts and routes by host and path. Only host "goods" with path "/goodsDetailFrag"
 * is routed, opening the goods detail fragment with the URL's type and post_id query values.
 */
package com.zenlelix.supplychain.ui.common;

import android.net.Uri;
import android.os.Bundle;

import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.log.Logger;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;

/**
 * 内部通用页面通过 内部 scheme url跳转
 */

public class SchemeActivity extends PushBaseActivity {

    @Override
    protected void handleIntent(Bundle savedInstanceState) {
        super.handleIntent(savedInstanceState);
        // The URI is handled after the push payload, so a launch that carries both can start two
        // fragments.
        if (getIntent() != null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String url = data.toString();
                Logger.debug("url: " + data);
                Logger.debug("scheme: " + data.getScheme());
                String host = data.getHost();
                Logger.debug("host: " + host);
                Logger.debug("port: " + data.getPort());
                String path = data.getPath();
                Logger.debug("path: " + path);
                Logger.debug("pathSegments: " + data.getPathSegments());
                Logger.debug("query: " + data.getQuery());
                switch (host) {
                    case "goods":
                        if (path.equals("/goodsDetailFrag")) {//商品详情页
                            // For a URI with host goods, path /goodsDetailFrag and query
                            // type=2&post_id=15, s_type gets "2" and s_post_id gets "15"; a
                            // missing query parameter passes null.
                            BaseFragment goodsDetailFrag = new GoodsDetailFrag()
                                    .withArguments(new String[]{"s_type", "s_post_id"},
                                            new Object[]{
                                                    data.getQueryParameter("type"),
                                                    data.getQueryParameter("post_id")});
                            startFragment(goodsDetailFrag);
                        }
                }
            }
        }
    }
}

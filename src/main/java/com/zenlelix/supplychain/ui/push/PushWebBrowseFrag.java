/*
 * Web fragment that shows HTML for either a push message or an article, chosen by the s_type
 * argument. The value "1" requests the message body by send_id, and any other value requests the
 * article body by article_id. The reply reaches onResult with the request code as requestWhat.
 * That code picks which field of "result" is loaded into the WebContainer, and the article case
 * also sets the bar title.
 */
package com.zenlelix.supplychain.ui.push;

import android.os.Bundle;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.WebContainer;
import com.quavitec.bzframeworkui.WebFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Map;

public class PushWebBrowseFrag extends WebFragment {

    @Override
    protected void initData(Bundle savedInstanceState) {
        String sType = DataUtil.toStr(readArguments("s_type").get("s_type"));
        // Any s_type other than "1", including an empty one, falls through to the article branch.
        if (sType.equals("1")) { // 推送消息
            String sSendId = DataUtil.toStr(readArguments("s_send_id").get("s_send_id"));
            ParamMap paramMap = new ParamMap(new String[]{"send_id"}, new String[]{sSendId});
            // Request codes 1 and 2 passed here and below are the cases matched in onResult's
            // switch.
            request(ApiUrls.buildUrl("appPushMessage"), paramMap, 1);
        } else { // 文章详情
            String sArticleId = DataUtil.toStr(readArguments("s_article_id").get("s_article_id"));
            ParamMap paramMap = new ParamMap(new String[]{"article_id"}, new String[]{sArticleId});
            request(ApiUrls.buildUrl("articleBody"), 0, paramMap, 2);
        }
    }

    @Override
    public void onResult(String result, int requestWhat, Object... callerSign) {
        Map<String, Object> jsonMap = JsonUtil.parseMap(result);
        // A reply with no non-empty result is dropped, so the page keeps whatever it showed
        // before.
        if (EmptyCheck.isEmpty(jsonMap.get("result"))) return;

        Map<String, Object> resultMap = (Map<String, Object>) jsonMap.get("result");
        switch (requestWhat) {
            case 1: {
                ((WebContainer) getCustomView()).loadBody(resultMap.get("send_body"));
                break;
            }
            case 2: {
                String articleTitle = DataUtil.toStr(resultMap.get("article_title"));
                setBarTitle(articleTitle);
                ((WebContainer) getCustomView()).loadBody(resultMap.get("article_body"));
                break;
            }
        }
    }
}

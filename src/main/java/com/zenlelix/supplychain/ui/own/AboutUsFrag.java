/*
 * Shows the about screen with the app's version name and a tappable item that opens an article in
 * a web page screen. On a tap, if the article body and title cached in AppConfig are both
 * non-empty, it launches OwnActivity with WebFragment at once. Otherwise it requests the
 * "specialArticle" endpoint, and onResult caches the first result's body and title in AppConfig
 * before launching the same screen. Because the cache is held in AppConfig's fields and not in
 * this fragment, it stays filled after this screen closes.
 */
package com.zenlelix.supplychain.ui.own;

import android.os.Bundle;
import android.view.View;

import com.quavitec.util.AppInfoUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.WebFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.AppConfig;

import java.util.List;
import java.util.Map;

public class AboutUsFrag extends BaseRequestFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.lay_about_us;
    }

    @Override
    public void onResult(String jsonStr, int requestCode, Object... args) {
        // Expects "result" to be a list with at least one entry, and only the first entry is used.
        List<Map> list = (List<Map>) JsonUtil.parse(jsonStr).get("result");
        final Map map = list.get(0);
        // Storing the body and title here lets later taps skip the request and take the cached
        // branch in onClick.
        AppConfig.primary = DataUtil.asString(map.get("single_article_body"));
        AppConfig.secondary = DataUtil.asString(map.get("single_article_title"));
        // These keys and values match the launch in onClick, so both paths open the same
        // WebFragment screen.
        launchActivity(OwnActivity.class,
                new String[]{
                        "what_ultimate_key",
                        "ultimate_jump_class",
                        "s_web_body",
                        "s_flex_title",
                }, new Object[] {
                        "key_ultimate_frag_jump",
                        WebFragment.class,
                        AppConfig.primary,
                        AppConfig.secondary,
                }, false);
    }

    @Override
    protected void initView() {
        setBarTitle("关于我们");
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setViewText(R.id.tv_version_name, AppInfoUtil.getVersionName(getContext()));
        // android.R.id.text1 is the only view given this listener, so onClick does not check which
        // view was tapped.
        setOnClickListenerByIds(this, new int[]{android.R.id.text1});
    }

    @Override
    public void onClick(View v) {
        // The article is fetched only once; afterwards the cached body and title are shown
        if (!EmptyCheck.isAnyEmpty(AppConfig.primary, AppConfig.secondary)) {
            launchActivity(OwnActivity.class,
                    new String[]{
                            "what_ultimate_key",
                            "ultimate_jump_class",
                            "s_web_body",
                            "s_flex_title",
                    }, new Object[] {
                            "key_ultimate_frag_jump",
                            WebFragment.class,
                            AppConfig.primary,
                            AppConfig.secondary,
                    }, false);
        } else {
            // onResult does not look at the request code, because this is the only request the
            // fragment makes.
            requestByType(ApiUrls.buildUrl("specialArticle"), 0, new ParamMap(
                    new String[]{"cms_code"}, new String[]{"agreement"}));
        }
    }
}

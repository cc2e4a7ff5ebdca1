/*
 * Shows a store's statistics page. loadData sends two requests. The companyInfo request is tagged
 * with method code 1, and its response fills the logo, name, star rating and verified tag. The
 * userStatistics request has no code, so its response goes to the default branch of onResult,
 * which fills six totals and their "today" badges. The two branches write to different view ids,
 * so the responses can arrive in either order. initData registers six containers with onClick.
 * Each one opens a detail screen in ShoppingAct and hides the matching today badge.
 */
package com.zenlelix.supplychain.ui.data;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.quavitec.util.JsonUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.ShoppingAct;

import java.util.Map;

/**
 * 店铺数据
 */
public class OwnDataFragment extends BaseRequestFragment implements View.OnClickListener {

    @Override
    public void onResult(String tag, int method, Object... args) {
        Map<String, Object> result;
        // Method code 1 marks the companyInfo response, and every other code is handled as
        // userStatistics. Adding a third request with its own code needs a new case, or its
        // response would fall into the default branch.
        switch (method) {
            case 1:
                result = JsonUtil.parse(tag);
                // result is replaced by the inner "result" object. If that object is empty,
                // nothing is updated and the views keep whatever they showed before.
                result = (Map<String, Object>) result.get("result");
                if (!EmptyCheck.isEmpty(result)) {
                    ImageLoader2.getInstance().load(result.get("company_logo")
                            , (ImageView) findView(R.id.iv_own_data_img)
                            , ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()));
                    setViewText(R.id.tv_own_data_company, result.get("company_name"));
                    RatingBar ratingBar = findView(R.id.rb_evaluation_indicator);
                    // company_star is converted to a float for the rating bar, so a value such as
                    // "4.5" shows four and a half stars.
                    ratingBar.setRating(DataUtil.toFloat( result.get("company_star")));
                    // Only the exact string "1" shows the verified tag, and any other value hides
                    // it.
                    if (DataUtil.toStr( result.get("company_state")).equals("1")) {
                        setViewVisibility(R.id.tv_own_data_verified, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.tv_own_data_verified, View.GONE);
                    }
                }
                break;
            default:
                // Each of the six statistics below follows the same pattern. The total always goes
                // into its text view, and the today count is shown in its badge container only
                // when its string form is not "0".
                result = JsonUtil.parse(tag);
                result = (Map<String, Object>) result.get("result");
                if (!EmptyCheck.isEmpty(result)) {
                    setViewText(R.id.tv_home_page_view,result.get("total_company_click"));
                    // For example, today_total_company_click of 3 sets the badge text to 3 and
                    // shows lin_own_data_today_access. A value of 0 hides the container and leaves
                    // its old text unchanged.
                    if (!DataUtil.toStr( result.get("today_total_company_click")).equals("0")) {
                        setViewText(R.id.tv_own_data_today_access_num, result.get("today_total_company_click"));
                        setViewVisibility(R.id.lin_own_data_today_access, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_today_access, View.GONE);
                    }
                    setViewText(R.id.tv_collection_num, result.get("total_favorites"));
                    if (!DataUtil.toStr( result.get("today_total_favorites")).equals("0")) {
                        setViewText(R.id.tv_own_data_collection_num, result.get("today_total_favorites"));
                        setViewVisibility(R.id.lin_own_data_collection, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_collection, View.GONE);
                    }
                    setViewText(R.id.tv_follow_num, result.get("total_follow"));
                    if (!DataUtil.toStr( result.get("today_total_follow")).equals("0")) {
                        setViewText(R.id.tv_own_data_follow_num, result.get("today_total_follow"));
                        setViewVisibility(R.id.lin_own_data_follow, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_follow, View.GONE);
                    }
                    setViewText(R.id.tv_post_num, result.get("total_posts"));
                    if (!DataUtil.toStr( result.get("today_total_posts")).equals("0")) {
                        setViewText(R.id.tv_own_data_post_num, result.get("today_total_posts"));
                        setViewVisibility(R.id.lin_own_data_post, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_post, View.GONE);
                    }
                    setViewText(R.id.tv_look_over_num, result.get("total_click"));
                    if (!DataUtil.toStr( result.get("today_total_click")).equals("0")) {
                        setViewText(R.id.tv_own_data_look_over_num, result.get("today_total_click"));
                        setViewVisibility(R.id.lin_own_data_look_over, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_look_over, View.GONE);
                    }
                    setViewText(R.id.tv_message_num, result.get("total_message"));
                    if (!DataUtil.toStr( result.get("today_total_message")).equals("0")) {
                        setViewText(R.id.tv_own_data_message_num, result.get("today_total_message"));
                        setViewVisibility(R.id.lin_own_data_message, View.VISIBLE);
                    } else {
                        setViewVisibility(R.id.lin_own_data_message, View.GONE);
                    }
                }

                break;
        }
    }

    @Override
    protected void initView() {
        getFlexibleBar().setTitle("店铺数据");
    }

    @Override
    protected void initData(Bundle state) {
        super.initData(state);
        // These six ids must match the cases in onClick. A container added here without a case
        // would accept taps but do nothing.
        setOnClickListenerByIds(this, new int[]{R.id.lin_own_data_home_page, R.id.lin_own_data_msg
                , R.id.lin_own_data_collected, R.id.lin_own_data_followed
                , R.id.lin_own_data_post_num, R.id.lin_own_data_post_looked});
    }

    @Override
    public void loadData() {
        // Sent without a method code, so its response reaches the default branch of onResult. The
        // second request passes code 1 and an empty argument array.
        request(ApiUrls.buildUrl("userStatistics"), new ParamMap(new String[]{"user_token"}
                , new String[]{getUserToken()}));
        request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}
                , new String[]{getUserToken()}), 1, new Object[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each case opens ShoppingAct, passing the fragment class to show under
            // ultimate_jump_class.
            case R.id.lin_own_data_home_page://店铺访客
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", ShopVisitorFragment.class}, false);
                // The badge is hidden only in this view. A later userStatistics response sets it
                // again from the server's today count.
                setViewVisibility(R.id.lin_own_data_today_access, View.GONE);
                break;
            case R.id.lin_own_data_msg://消息
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", OwnDataMessageFrag.class}, false);
                setViewVisibility(R.id.lin_own_data_message, View.GONE);
                break;
            case R.id.lin_own_data_collected://被收藏
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", CollectedPostFragment.class}, false);
                setViewVisibility(R.id.lin_own_data_collection, View.GONE);
                break;
            case R.id.lin_own_data_followed://粉丝量
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", FollowerAdapter.class}, false);
                setViewVisibility(R.id.lin_own_data_follow, View.GONE);
                break;
            case R.id.lin_own_data_post_num://发帖量
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", OwnPostListFrag.class}, false);
                setViewVisibility(R.id.lin_own_data_post, View.GONE);
                break;
            case R.id.lin_own_data_post_looked://帖子被浏览量
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}
                        , new Object[]{"key_ultimate_frag_jump", PostVisitorFrag.class}, false);
                setViewVisibility(R.id.lin_own_data_look_over, View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_own_data;
    }
}

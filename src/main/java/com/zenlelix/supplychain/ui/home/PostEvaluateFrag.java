/*
 * Lets the user rate a post with star bars and submit the rating, or shows an earlier rating
 * read-only. loadData asks for the current user's info, and the default branch of onResult takes
 * user_id from that reply and asks for this user's evaluation of the post as request 1. If request
 * 1 finds a result, the bars are filled and locked and the first toolbar menu item is hidden.
 * Otherwise, listeners copy each bar's rating into goodsStar, shopStar and priceStar. Tapping the
 * menu item sends those values as request 2, and a "200" reply hands RESULT_OK back through
 * returnResult.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;

import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Map;

/**
 * "发布"评分
 */
public class PostEvaluateFrag extends BaseRequestFragment {
    /**
     * Each star value is the bar's rating turned into a string. It stays null until that bar's
     * change listener fires, and listeners are attached only when no earlier evaluation was found.
     */
    private String goodsStar;//商品评分
    private String shopStar;//商家评分
    private String priceStar;//价格评分
    /**
     * Read from the s_type_id argument in initData. "1" uses all three bars; any other value hides
     * the price and goods rows and sends an empty price star.
     */
    private String evaluationType;//评价类型
    /**
     * Set from the userInfo reply and sent as user_id when looking up this user's earlier
     * evaluation of the post.
     */
    private String userId;//评价用户id

    @Override
    protected int getLayoutId() {
        return R.layout.lay_evaluation;
    }

    @Override
    protected void initView() {
        setBarTitle((CharSequence) "发表评价");
    }


    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        evaluationType = DataUtil.toStr(readArguments(new String[]{"s_type_id"}).get("s_type_id"));
        if (!evaluationType.equals("1")) {
            setViewVisibility(R.id.lin_eva_price, View.GONE);
            setViewVisibility(R.id.lin_eva_goods, View.GONE);
        }
    }

    @Override
    public void onResult(String s, int requestCode, Object... objects) {
        switch (requestCode) {
            case 1:
                // 该用户对此帖子的已有评价
                Map<String, Object> userInfo = JsonUtil.parseMap(s);
                // A non-empty result means the user already rated this post. The stored stars are
                // shown, setIsIndicator makes the bars ignore touch, and the first toolbar menu
                // item is hidden.
                if (!EmptyCheck.isEmpty(new Object[]{userInfo.get("result")})) {
                    Map map = (Map) userInfo.get("result");
                    RatingBar goods = findView(R.id.rb_eva_goods);
                    goods.setRating(DataUtil.toFloat(map.get("product_evaluate_star")));
                    goods.setIsIndicator(true);
                    RatingBar shop = findView(R.id.rb_eva_shop);
                    shop.setRating(DataUtil.toFloat(map.get("store_evaluate_star")));
                    shop.setIsIndicator(true);
                    RatingBar price = findView(R.id.rb_eva_price);
                    price.setRating(DataUtil.toFloat(map.get("price_evaluate_star")));
                    price.setIsIndicator(true);
                    getToolbar().getMenu().getItem(0).setVisible(false);
                } else {
                    // No earlier evaluation: only now are listeners attached, so the star fields
                    // change only while the bars are editable.
                    RatingBar goods = findView(R.id.rb_eva_goods);
                    goods.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                            goodsStar = DataUtil.toStr(ratingBar.getRating());
                        }
                    });
                    RatingBar shop = findView(R.id.rb_eva_shop);
                    shop.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                            shopStar = DataUtil.toStr(ratingBar.getRating());

                        }
                    });
                    RatingBar price = findView(R.id.rb_eva_price);
                    price.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                            priceStar = DataUtil.toStr(ratingBar.getRating());
                        }
                    });
                }
                break;
            case 2:
                Map<String, Object> objectMap = JsonUtil.parseMap(s);
                // Only code "200" counts as success. The server's msg is toasted either way, and
                // only success returns RESULT_OK to the caller.
                if (DataUtil.toStr(objectMap.get("code")).equals("200")) {
                    showToast(DataUtil.toStr(objectMap.get("msg")));
                    returnResult(android.app.Activity.RESULT_OK, null);
                } else {
                    showToast(DataUtil.toStr(objectMap.get("msg")));
                }
                break;
            // Reply to the userInfo request that loadData sends without a request code. An empty
            // result ends the chain here, so the evaluation lookup and the listener setup never
            // run.
            default:
                // 获取用户userId
                Map<String, Object> map = JsonUtil.parseMap(s);
                Map userIdMap = (Map) map.get("result");
                if (!EmptyCheck.isEmptyMap(userIdMap)) {
                    userId = DataUtil.toStr(userIdMap.get("user_id"));
                    // Request 1 carries the post id from the s_post_id argument together with this
                    // user id.
                    request(ApiUrls.buildUrl("postEvaluateUser"), new ParamMap(new String[]{"post_id", "user_id"}, new String[]{DataUtil.toStr(readArguments(new String[]{"s_post_id"}).get("s_post_id")), userId}), 1, new Object[0]);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 is the publish action. Any selected item other than home sends the evaluation
        // in onOptionsItemSelected.
        menu.add(0, 1, 0, "发布").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            default:
                // Type "1" sends all three stars, while other types send an empty price star. Both
                // branches send the three text evaluations as empty strings.
                if (evaluationType.equals("1")) {
                    request(ApiUrls.buildUrl("addPostEvaluate"), new ParamMap(new String[]{"user_token", "post_id", "product_evaluate_star", "product_evaluate", "store_evaluate_star", "store_evaluate", "price_evaluate_star", "price_evaluate"}, new String[]{getUserToken(), DataUtil.toStr(readArguments(new String[]{"s_post_id"}).get("s_post_id")), goodsStar, "", shopStar, "", priceStar, ""}), 2, new Object[0]);
                } else {
                    request(ApiUrls.buildUrl("addPostEvaluate"), new ParamMap(new String[]{"user_token", "post_id", "product_evaluate_star", "product_evaluate", "store_evaluate_star", "store_evaluate", "price_evaluate_star", "price_evaluate"}, new String[]{getUserToken(), DataUtil.toStr(readArguments(new String[]{"s_post_id"}).get("s_post_id")), goodsStar, "", shopStar, "", "", ""}), 2, new Object[0]);
                }
        }
        return true;
    }

    @Override
    public void loadData() {
        // Starts the chain; its reply arrives in the default branch of onResult.
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), new Object[0]);
    }
}

/*
 * Shows one trading post, either a supply post (argument s_type equal to "1") or a buy post. A
 * header of images, price trend, contact and company details sits above a list of messages and
 * their nested replies, with a bottom bar and a message box for calling, favoriting, evaluating,
 * visiting the company and replying. initData builds the header and asks for the post detail, and
 * loadData asks for the message list and the price log; every response comes back through
 * onResult, whose integer tag picks the branch that fills views or sends the next request. Detail
 * responses set shared fields such as phone, favoritesState, postUserId and companyId, which the
 * click handlers read later, so those handlers depend on a detail response having arrived. The
 * message box is opened and closed through showLeaveMessageBox, hideLeaveMessageBox and
 * hideKeyboard, while leaveMessageOpen and scrollPosition let onResize decide when a layout change
 * should close it.
 */
package com.zenlelix.supplychain.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.KeyboardUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.ResizeLayout;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.share.ShareHelper;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.own.CompanyActivity;
import com.zenlelix.supplychain.ui.own.CompanyInformationFrag;
import com.zenlelix.supplychain.ui.own.OwnFrag;
import com.zenlelix.supplychain.ui.util.TimeUtils;
import com.zenlelix.supplychain.ui.weight.GlideImageLoader;
import com.zenlelix.supplychain.ui.weight.pictureviewer.ImagePagerActivity;
import com.zenlelix.supplychain.ui.weight.pictureviewer.PictureViewerParams;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GoodsDetailFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>,
        Map<String, Object>> implements View.OnClickListener, ResizeLayout.OnResizeListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>>, RecyclerBaseAdapter.OnItemLongClickListener<Map<String, Object>> {
    /**
     * Compared with the post's islamic_state. Only a value equal to it makes the
     * tv_goods_detail_muslim label visible; any other value leaves the label as the layout has it.
     */
    private  int              muslimFlag = 1;
    Banner bannerView;
    private String type;
    /**
     * Both dates are computed once, in yyyyMMdd form, when the fragment object is built, and they
     * bound the price log request in loadData.
     */
    private String todayDate = DateUtil.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
    /**
     * 3600000 * 24 * 6 is 518,400,000 ms, six days, which still fits in an int. With today as day
     * N, the range runs from day N-6 to day N, so it covers seven calendar days counting both
     * ends.
     */
    private String weekAgoDate = DateUtil.formatMillis(System.currentTimeMillis() - 3600000 * 24 * 6, "yyyyMMdd");
    private String phone;
    /**
     * Inflated in initData and added as the list header. Most post detail views are looked up in
     * it rather than in the fragment layout, and the chart branch of onResult reaches it again
     * through getHeaderViews().get(0).
     */
    private View headerView;
    /**
     * Filled from image_list in the supply detail response. It goes to the banner and, on a banner
     * tap, to the picture viewer, which opens at the tapped position.
     */
    private List<String> imageUrls;
    /**
     * The last top-level message list from the server. The leave-message check in case 8 scans it
     * for a message by the current user, and a null or empty list lets the box open directly.
     */
    private List<Map<String, Object>> reviewList;
    private String companyName;
    /**
     * Number of top-level messages, shown in the tv_msg_num title. Replies nested under child are
     * not counted.
     */
    private int    reviewCount;
    /**
     * True when the box was opened to reply to a specific message, and false when it was opened
     * from the leave button. After a successful post, case 3 reads it to scroll either to the last
     * row for a reply or to position 1 for a new message.
     */
    private boolean replyingToReview;
    /**
     * Set when the message box is opened from the menu and cleared when the box closes. While it
     * is true, onResize records the current height instead of closing the box.
     */
    private boolean leaveMessageOpen;
    /**
     * Sent as post_message_id when posting. It is set by clicking a message or a reply and
     * cleared by the leave-message button.
     */
    private String  replyToMessageId;
    /**
     * Author of the post, taken from user_id in a detail response. It is sent to showUserGroup and
     * passed as s_user_id when the shop button or company card opens the company page.
     */
    private String sellerUserId;

    /**
     * Binds one top-level message row: author, body, relative time, logo, verified mark, level
     * icon and replies. Replies are flattened from the nested child map, sorted oldest first and
     * shown in an inner ListView that starts collapsed to two rows.
     */
    @Override
    protected void onBindItem(final Map<String, Object> dataSource, RecyclerViewHolder holder, int position) {
        holder.setText(R.id.tv_goods_review_nickname, dataSource.get("company_name"));
        holder.setText(R.id.tv_goods_review_content, dataSource.get("message_body"));
        // message_time is read as seconds. Its text is parsed to a Long and multiplied by 1000 for
        // formatTimeDiff, so 90 becomes 90,000 ms. A value that is not a whole number makes
        // Long.valueOf throw.
        holder.setText(R.id.tv_goods_review_date, TimeUtils.formatTimeDiff(Long.valueOf(String.valueOf(dataSource.get("message_time"))) * 1000, System.currentTimeMillis()));
        // The logo value is treated as a path and prefixed with ApiUrls.getBaseUrl(). The default
        // avatar serves as both the placeholder and the error image.
        ImageLoader2.getInstance().load(ApiUrls.getBaseUrl() + dataSource.get("company_logo"), (ImageView) holder.getView(R.id.iv_goods_review_img), ImageSource
                .HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
        // Only the exact string "1" shows the verified mark; every other value hides it.
        if(DataUtil.asString(dataSource.get("company_state")).equals("1")){
            setViewVisibility(holder.getView(R.id.iv_verified), View.VISIBLE);
        }else{
            setViewVisibility(holder.getView(R.id.iv_verified), View.GONE);
        }
        // group_name values 1 to 9 pick the matching level icon. Any other value clears
        // iv_user_level.
        switch (DataUtil.asInt(dataSource.get("group_name"))){
            case 1:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v1, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v2, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v3, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v4, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v5, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v6, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v7, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v8, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v9, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) holder.getView(R.id.iv_user_level)).setImageDrawable(null);
                break;
        }
        // A new list is built on each bind and handed to the row's ReplyAdapter. The toggle
        // handler below reads its size from this captured list.
        List<Map<String, Object>> replyList = new ArrayList<>();
        // A missing or empty child value takes the else branch, which hides the reply list and its
        // divider.
        if(!EmptyCheck.anyEmpty(dataSource.get("child"))){
            ((ListView)holder.getView(R.id.lv_reply)).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
            // Direct replies get the top-level message's user_name and post_message_id as their
            // reply target. For deeper replies, appendReplies passes the replying company's name
            // and id further down.
            appendReplies(replyList, (Map<String, Object>) dataSource.get("child"), dataSource.get("user_name"), dataSource.get("post_message_id"));
            // Sorts by message_time in ascending order, so the oldest reply comes first. Equal
            // times compare as 0, and their relative order then follows the flattened order, which
            // comes from map iteration.
            Collections.sort(replyList, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareTime((Map<String, Object>) arg0, (Map<String, Object>) arg1);
                }

                public int compareTime(Map<String, Object> map1, Map<String, Object> map2) {
                    if (DataUtil.asLong(map1.get("message_time")) > DataUtil.asLong(map2.get("message_time"))) {
                        return 1;
                    }
                    if (DataUtil.asLong(map1.get("message_time")) < DataUtil.asLong(map2.get("message_time"))) {
                        return -1;
                    }
                    return 0;
                }
            });
            ((ListView)holder.getView(R.id.lv_reply)).setAdapter(new ReplyAdapter(getContext(), replyList, DataUtil.asString(dataSource.get("company_name"))));
            // With more than two replies, the toggle row appears in its collapsed form: 5 replies
            // show 2 rows and offer the remaining 3 (5 - 2). With two or fewer replies the toggle
            // is hidden, because the collapsed adapter already shows them all.
            if(replyList.size() > 2){
                final Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.ic_more_message_top);
                final Drawable drawableBottom = getContext().getResources().getDrawable(R.drawable.ic_more_message_bottom);
                // setCompoundDrawables draws nothing for a drawable without bounds, so each
                // drawable gets bounds equal to its minimum size before use.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
                holder.setVisibility(R.id.lin_goods_review_more, View.VISIBLE);
                ((TextView)holder.getView(R.id.tv_goods_review_more_num)).setCompoundDrawables(null, null, drawableBottom, null);
                holder.setText(R.id.tv_goods_review_more_num, "点击查看剩余" + (replyList.size() - 2) + "条回复");
                holder.setOnClickListener(R.id.lin_goods_review_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListAdapter adapter = ((ListView)holder.getView(R.id.lv_reply)).getAdapter();
                        // The adapter reports more than two rows only while expanded, because the
                        // collapsed count is capped at 2, so this test tells the two states apart.
                        // Expanded rows collapse and the label goes back to the remaining count
                        // with the down arrow. Collapsed rows expand and the label becomes the
                        // collapse text with the up arrow.
                        if(adapter.getCount() > 2){
                            ((TextView)holder.getView(R.id.tv_goods_review_more_num)).setCompoundDrawables(null, null, drawableBottom, null);
                            holder.setText(R.id.tv_goods_review_more_num, "点击查看剩余" + (replyList.size() - 2) + "条回复");
                            ((ReplyAdapter) adapter).setExpanded(false);
                        }else{
                            ((TextView)holder.getView(R.id.tv_goods_review_more_num)).setCompoundDrawables(null, null, drawableTop, null);
                            ((ReplyAdapter) adapter).setExpanded(true);
                            holder.setText(R.id.tv_goods_review_more_num, "收起");
                        }
                    }
                });
            }else{
                holder.setVisibility(R.id.lin_goods_review_more, View.GONE);
            }
        }else{
            ((ListView)holder.getView(R.id.lv_reply)).setAdapter(new ReplyAdapter(getContext(), replyList, ""));
            ((ListView)holder.getView(R.id.lv_reply)).setVisibility(View.GONE);
            holder.getView(R.id.v_line).setVisibility(View.GONE);
        }
        // Tapping the avatar area needs a login. An empty token calls logout(); otherwise
        // CompanyActivity opens CompanyDetailFragment for the message author's company_id and
        // user_id.
        holder.getView(R.id.rl_ava).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getUserToken())) {
                    logout();
                } else {
                    launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id", "s_user_id"}, new Object[]{
                            "key_ultimate_frag_jump", CompanyDetailFragment.class, dataSource.get("company_id"), dataSource.get("user_id")}, false);
                }
            }
        });
    }

    // Flattens the nested reply tree into the list, tagging each reply with the name and id it answers
    private void appendReplies(List<Map<String, Object>> replyList, Map<String, Object> child, Object replyName, Object replyPostMessageId){
        // Each entry of child maps a message id to a map that holds that message under the same
        // key, plus any nested replies under other keys. The same-key entry is tagged and added.
        // Each other key is wrapped in a one-entry map and handled the same way one level down by
        // recursion.
        if(!EmptyCheck.isEmptyMap(child)){
            for(Map.Entry<String, Object> entry : child.entrySet()){
                String key = entry.getKey();
                // parentName and replyPostId start null and are set when the message's own entry
                // is reached. Nested entries visited before it in iteration therefore pass null
                // down as their reply target, and entries visited after it pass this message's
                // company_name and post_message_id.
                String parentName = null;
                String replyPostId = null;
                for(Map.Entry<String, Object> entry2 : ((Map<String, Object>)entry.getValue()).entrySet()){
                    Map<String, Object> map = (Map<String, Object>)entry2.getValue();
                    if(!entry2.getKey().equals(key)){
                        Map<String, Object> m = new HashMap<>();
                        m.put(entry2.getKey(), entry2.getValue());
                        appendReplies(replyList, m, parentName, replyPostId);
                    }else {
                        parentName = DataUtil.asString(map.get("company_name"));
                        replyPostId = DataUtil.asString(map.get("post_message_id"));
                        // The tags are written into the maps from the response itself, not into
                        // copies.
                        map.put("reply_name", replyName);
                        map.put("reply_post_message_id", replyPostMessageId);
                        replyList.add(map);
                    }
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The header is inflated without a parent and attached through addHeaderView, so it scrolls as
        // the list's first item.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.lay_goods_detail_header, null);
        addHeaderView(headerView);
        bannerView = headerView.findViewById(R.id.banner);
        // A banner tap opens the full-screen viewer on imageUrls at the tapped index, with
        // downloads off and ic_cry as the error image. imageUrls is filled only by the supply
        // detail response, and the banner is made visible only for type "1".
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                PictureViewerParams params = new PictureViewerParams.Builder()
                        .setImageUrls((ArrayList<String>)imageUrls)
                        .setPosition(position)
                        .setIndicatorVisible(true)
                        .setDownloadEnabled(false)
                        .setErrorImage(R.drawable.ic_cry)
                        .build();
                ImagePagerActivity.start(getContext(), params);
            }
        });
        // s_type must be present, because equals is called on it directly and a missing argument
        // throws here. "1" sets up the supply layout (trend chart, seller wording, banner); any
        // other value sets up the buy layout with the trend and banner hidden.
        type = getArguments().getString("s_type");
        if(type.equals("1")){
            setViewVisibility(headerView.findViewById(R.id.lay_goods_detail_trend), View.VISIBLE);
            setViewText(R.id.tv_goods_detail_contact_user, "联系卖家");
            setViewText(headerView.findViewById(R.id.tv_address_type), "供应地：");
            setViewVisibility(bannerView, View.VISIBLE);
            setViewHint(R.id.et_message_body, "留言给卖家");
        }else{
            setViewVisibility(headerView.findViewById(R.id.lay_goods_detail_trend), View.GONE);
            setViewText(R.id.tv_goods_detail_contact_user, "联系买家");
            setViewText(headerView.findViewById(R.id.tv_address_type), "收货地：");
            setViewVisibility(bannerView, View.GONE);
            setViewHint(R.id.et_message_body, "留言给买家");
        }
        // Starting a drag on the list closes the message box and the keyboard. Settling and idle
        // states do nothing.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    hideLeaveMessageBox();
                }
            }
        });
        // The message box layout reports its size changes to onResize, which compares each new
        // height with scrollPosition.
        ResizeLayout v = findView(R.id.lin_goods_detail_leave_mes);
        v.setOnResizeListener(this);
        // favoritesId starts from the s_favorites_id argument and is replaced when a detail or
        // favorite response arrives.
        Map<String, String> extras = readArguments("s_favorites_id");
        favoritesId = DataUtil.asString(extras.get("s_favorites_id"));
        // scrollPosition starts at screenHeight, and onResize compares later heights with it.
        scrollPosition = screenHeight;
        // The detail request is sent here; the message list and the price log are requested from
        // loadData.
        loadPostDetail();
        setOnClickListeners(this, new View[]{
                headerView.findViewById(R.id.lay_goods_detail_company),
                headerView.findViewById(R.id.iv_good_detail_phone),
                headerView.findViewById(R.id.tv_goods_detail_phone_num),
                headerView.findViewById(R.id.lin1),
                headerView.findViewById(R.id.lin2),
                findView(R.id.lin_goods_detail_shop),
                findView(R.id.lin_goods_detail_leave),
                findView(R.id.lin_goods_detail_call),
                findView(R.id.lin_goods_detail_evaluation),
                findView(R.id.lin_goods_detail_collection),
                findView(R.id.btn_goods_detail_leave),
                findView(R.id.iv_message_back),});
        // Registers this fragment as the list adapter's row binder and long-click listener. The
        // raw casts match the framework signatures.
        setItemBinder((RecyclerBaseAdapter.ItemBinder) this);
        setOnItemLongClickListener((RecyclerBaseAdapter.OnItemLongClickListener) this);
    }

    @Override
    public void initTitle() {
        getFlexibleBar().setTitle("商品详情");
    }

    /**
     * Handles every response by tag. Tags 1 and 2 are the supply and buy detail, 3 the message
     * list, and 5 and 6 the favorite being removed and added. Tag 7 is a posted message; 8, 10 and
     * 12 are the current user's info for leaving a message, deleting and evaluating. Tag 9 is the
     * seller's group, 11 a deleted message and 13 a call log. The default branch builds the price
     * chart; the listPostPriceLog request in loadData is the only request in this class sent
     * without a tag.
     */
    @Override
    public void onResult(String result, int tag, Object... extras) {
        switch (tag) {
            case 1:
                // The detail sits under msg. image_list is iterated before the empty check further
                // down, so it has to be a list here. An empty list gives an empty banner and
                // leaves thumbUrl unset.
                Map<String, Object> post1 = (Map<String, Object>) JsonUtil.toMap(result).get("msg");
                List image_list = (List<Map<String, Object>>) post1.get("image_list");
                imageUrls = new ArrayList<>();
                for(Map<String, Object> m : (List<Map<String, Object>>)image_list){
                    imageUrls.add(DataUtil.asString(m.get("post_image")));
                }
                // The banner shows imageUrls through GlideImageLoader without auto play. start()
                // is called only after the images and style are set.
                bannerView.isAutoPlay(false);
                bannerView.setImageLoader(new GlideImageLoader());
                bannerView.setImages(imageUrls);
                bannerView.setBannerStyle(2);
                bannerView.start();
                companyId = DataUtil.asString(post1.get("company_id"));
                postUserId = DataUtil.asString(post1.get("user_id"));
                if (!EmptyCheck.isEmptyList(image_list)) {
                    // Only the first image's post_thum_image becomes thumbUrl, which supply posts
                    // use as their share image.
                    thumbUrl = DataUtil.asString(((Map<String, Object>) image_list.get(0)).get("post_thum_image"));
                }
                // class_path_name_str is split on spaces. Paths of up to three parts keep every
                // part; longer paths keep the first part and the last two. Each kept part is
                // followed by "-" and the title comes last, so "A B C D E" with title T shows
                // "A-D-E-T".
                String[] classPathName = DataUtil.asString(post1.get("class_path_name_str")).split(" ");
                StringBuilder path = new StringBuilder();
                if (classPathName.length <= 3) {
                    for (String s1 : classPathName) {
                        path.append(s1);
                        path.append("-");
                    }
                } else {
                    path.append(classPathName[0] + "-");
                    path.append(classPathName[classPathName.length - 2] + "-");
                    path.append(classPathName[classPathName.length - 1] + "-");
                }
                setViewText(R.id.tv_goods_detail_title, path + DataUtil.asString(post1.get("post_title")));
                // The share title uses the second path part, or the first part when there is only
                // one, so title T with path "A B C" gives "T-B".
                if(classPathName.length < 2){
                    title = DataUtil.asString(post1.get("post_title")) + "-" + classPathName[0];
                }else{
                    title = DataUtil.asString(post1.get("post_title")) + "-" + classPathName[1];
                }
                if (DataUtil.asInt(post1.get("islamic_state")) == muslimFlag) {
                    setViewVisibility(findView(R.id.tv_goods_detail_muslim), View.VISIBLE);
                }
                // The price is shown as given. The unit label is yuan per unit_name, so unit_name
                // "kg" shows "元/kg".
                setViewText(headerView.findViewById(R.id.tv_goods_detail_price), post1.get("supply_price"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_price_unit), String.format("元/%s",post1.get("unit_name")));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_quantity_name), post1.get("post_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_quantity_unit), post1.get("unit_name"));
                // region_value is split on spaces. The second part is shown if there is one,
                // otherwise the first. A part longer than four characters is cut to four plus
                // "...", so "North Westbrook" shows "West...".
                String[] cityName = DataUtil.asString(post1.get("region_value")).split(" ");
                if (cityName.length > 1) {
                    if(cityName[1].length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName[1].substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName[1]);
                    }
                } else {
                    if(cityName[0].length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName[0].substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName[0]);
                    }
                }
                setViewText(headerView.findViewById(R.id.tv_goods_detail_time), DateUtil.formatTimestamp(DataUtil.asLong(post1.get("post_refresh_time")), "MM-dd"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_num), post1.get("contacts_phone"));
                // The post's own contacts_user is used first, and the company contact when it is
                // empty. Either name is cut to four characters plus "..." when longer, so a
                // six-character name shows its first four.
                if (!EmptyCheck.anyEmpty(post1.get("contacts_user"))) {
                    if(DataUtil.asString(post1.get("contacts_user")).length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), DataUtil.asString(post1.get("contacts_user")).substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), post1.get("contacts_user"));
                    }
                } else {
                    if(DataUtil.asString(post1.get("company_contacts_user")).length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), DataUtil.asString(post1.get("company_contacts_user")).substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), post1.get("company_contacts_user"));
                    }
                }
                setViewText(headerView.findViewById(R.id.tv_goods_detail_product_details), post1.get("supply_info"));
                // phone stays null until this point, and the call buttons check for that before
                // opening the call dialog.
                phone = DataUtil.asString(post1.get("contacts_phone"));
                // favoritesState and favoritesId are refreshed on each detail load, including the
                // reloads that follow favoriting and unfavoriting.
                favoritesState = DataUtil.asString(post1.get("favorites_state"));
                favoritesId = DataUtil.asString(post1.get("favorites_id"));
                this.sellerUserId = DataUtil.asString(post1.get("user_id"));
                // The seller's group is requested as a follow-up with tag 9.
                request(ApiUrls.buildUrl("showUserGroup"), new ParamMap(
                        new String[]{"user_id"}, new String[]{sellerUserId}
                ), 9);
                // Only "1" switches to the selected icon. Other values leave the icons as they
                // are; after an unfavorite, case 5 has already restored the unselected icon.
                if(favoritesState.equals("1")){
                    setViewVisibility(findView(R.id.tv_goods_detail_cillect), View.GONE);
                    setViewVisibility(findView(R.id.tv_goods_detail_collect_selected), View.VISIBLE);
                }
                // The company logo value is loaded as it comes, without the base URL prefix that
                // the message rows add.
                Map<String, Object> company1 = (Map<String, Object>) post1.get("company");
                ImageLoader2.getInstance().load(company1.get("company_logo"),
                        (ImageView) headerView.findViewById(R.id.iv_goods_detail_company_img) , ImageSource
                        .HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_firm_name), company1.get("company_name"));
                companyName = DataUtil.asString(company1.get("company_name"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_supply), company1.get("supply_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_demand), company1.get("buy_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_access), company1.get("company_click_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_leave), company1.get("company_message_num"));
                if(DataUtil.asString(company1.get("company_state")).equals("1")){
                    setViewVisibility(headerView.findViewById(R.id.tv_verified), View.VISIBLE);
                }else{
                    setViewVisibility(headerView.findViewById(R.id.tv_verified), View.GONE);
                }
                // description is rebuilt from supply_info on each detail load and becomes the
                // share description.
                description = new StringBuilder();
                description.append(DataUtil.asString(post1.get("supply_info")));
                ((RatingBar)headerView.findViewById(R.id.rb_evaluation_indicator)).setRating(DataUtil.asInt(company1.get("company_star")));
                break;
            // The buy detail follows the supply branch with these differences: no banner images or
            // thumbnail, a hidden price row, buy_info shown only when present, and the rating bar
            // found inside the company card.
            case 2:
                Map<String, Object> post2 = (Map<String, Object>) JsonUtil.toMap(result).get("msg");
                companyId = (String) post2.get("company_id");
                postUserId = DataUtil.asString(post2.get("user_id"));
                String[] classPathName2 = DataUtil.asString(post2.get("class_path_name_str")).split(" ");
                StringBuilder path2 = new StringBuilder();
                if (classPathName2.length <= 3) {
                    for (String s1 : classPathName2) {
                        path2.append(s1);
                        path2.append("-");
                    }
                } else {
                    path2.append(classPathName2[0] + "-");
                    path2.append(classPathName2[classPathName2.length - 2] + "-");
                    path2.append(classPathName2[classPathName2.length - 1] + "-");
                }
                setViewText(R.id.tv_goods_detail_title, path2 + DataUtil.asString(post2.get("post_title")));
                if(classPathName2.length < 2){
                    title = DataUtil.asString(post2.get("post_title")) + "-" + classPathName2[0];
                }else{
                    title = DataUtil.asString(post2.get("post_title")) + "-" + classPathName2[1];
                }
                if (DataUtil.asInt(post2.get("islamic_state")) == muslimFlag) {
                    setViewVisibility(headerView.findViewById(R.id.tv_goods_detail_muslim), View.VISIBLE);
                }
                setViewVisibility(headerView.findViewById(R.id.lin_goods_detail_price), View.GONE);
                setViewText(headerView.findViewById(R.id.tv_goods_detail_quantity_name), post2.get("post_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_quantity_unit), post2.get("unit_name"));
                String[] cityName2 = DataUtil.asString(post2.get("region_value")).split(" ");
                if (cityName2.length > 1) {
                    if(cityName2[1].length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName2[1].substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName2[1]);
                    }
                } else {
                    if(cityName2[0].length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName2[0].substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_city_name),cityName2[0]);
                    }
                }
                setViewText(headerView.findViewById(R.id.tv_goods_detail_time), DateUtil.formatTimestamp(DataUtil.asLong(post2.get("post_refresh_time")), "MM-dd"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_num), post2.get("contacts_phone"));
                if (!EmptyCheck.anyEmpty(post2.get("contacts_user"))) {
                    if(DataUtil.asString(post2.get("contacts_user")).length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), DataUtil.asString(post2.get("contacts_user")).substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), post2.get("contacts_user"));
                    }
                } else {
                    if(DataUtil.asString(post2.get("company_contacts_user")).length() > 4){
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), DataUtil.asString(post2.get("company_contacts_user")).substring(0, 4) + "...");
                    }else{
                        setViewText(headerView.findViewById(R.id.tv_goods_detail_phone_name), post2.get("company_contacts_user"));
                    }
                }
                phone = DataUtil.asString(post2.get("contacts_phone"));
                favoritesState = DataUtil.asString(post2.get("favorites_state"));
                favoritesId = DataUtil.asString(post2.get("favorites_id"));
                this.sellerUserId = DataUtil.asString(post2.get("user_id"));
                request(ApiUrls.buildUrl("showUserGroup"), new ParamMap(
                        new String[]{"user_id"}, new String[]{sellerUserId}
                ), 9);
                if(favoritesState.equals("1")){
                    setViewVisibility(R.id.tv_goods_detail_cillect, View.GONE);
                    setViewVisibility(R.id.tv_goods_detail_collect_selected, View.VISIBLE);
                }
                if (!EmptyCheck.anyEmpty(post2.get("buy_info"))) {
                    setViewText(headerView.findViewById(R.id.tv_goods_detail_product_details), post2.get("buy_info"));
                    setViewVisibility(headerView.findViewById(R.id.lay_goods_detail_goods), View.VISIBLE);
                } else {
                    setViewVisibility(headerView.findViewById(R.id.lay_goods_detail_goods), View.GONE);
                }
                Map<String, Object> company2 = (Map<String, Object>) post2.get("company");
                ImageLoader2.getInstance().load(company2.get("company_logo"),
                        (ImageView) headerView.findViewById(R.id.iv_goods_detail_company_img) , ImageSource
                        .HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_firm_name), company2.get("company_name"));
                companyName = DataUtil.asString(company2.get("company_name"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_supply), company2.get("supply_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_demand), company2.get("buy_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_access), company2.get("company_click_num"));
                setViewText(headerView.findViewById(R.id.tv_goods_detail_company_leave), company2.get("company_message_num"));
                if(DataUtil.asString(company2.get("company_state")).equals("1")){
                    setViewVisibility(headerView.findViewById(R.id.tv_verified), View.VISIBLE);
                }else{
                    setViewVisibility(headerView.findViewById(R.id.tv_verified), View.GONE);
                }
                description = new StringBuilder();
                description.append(DataUtil.asString(post2.get("buy_info")));
                ((RatingBar)headerView.findViewById(R.id.lay_goods_detail_company).findViewById(R.id.rb_evaluation_indicator)).setRating(DataUtil.asInt(company2.get("company_star")));
                break;
            // The message list arrives under result. The count in the title covers top-level
            // messages only.
            case 3:
                reviewList = (List<Map<String, Object>>) JsonUtil.toMap(result).get("result");
                reviewCount = reviewList.size();
                setViewText(R.id.tv_msg_num, "留言（" + reviewCount + "）");
                setListData(reviewList, true);
                // When the screen is opened from the own-message screen (s_from is own_msg), each
                // list response scrolls to position 1, the first row under the header. Otherwise a
                // scroll happens only once after a post: scrollPending is cleared here, a reply
                // then scrolls to the last item, and a new message scrolls to position 1.
                Map<String, String> extras3 = readArguments("s_from");
                if (DataUtil.asString(extras3.get("s_from")).equals("own_msg")) {
                    ((UltimateRefreshRecyclerView)findView(R.id.ultimate_recycler_view)).scrollVerticallyToPosition(1);
                } else {
                    if (scrollPending) {
                        scrollPending = false;
                        if (replyingToReview) {
                            ((UltimateRefreshRecyclerView)findView(R.id.ultimate_recycler_view)).scrollVerticallyToPosition(getAdapter().getItemCount() - 1);
                        } else {
                            ((UltimateRefreshRecyclerView)findView(R.id.ultimate_recycler_view)).scrollVerticallyToPosition(1);
                        }
                    }
                }
                break;
            // Favorite removed. The unselected icon returns at once, the server message is shown
            // and an EventMessage keyed by OwnFrag's simple name is posted. The detail is then
            // reloaded so that favoritesState and favoritesId match the server.
            case 5:
                setViewVisibility(R.id.tv_goods_detail_cillect, View.VISIBLE);
                setViewVisibility(R.id.tv_goods_detail_collect_selected, View.GONE);
                Map<String, Object> unfavoriteResponse = JsonUtil.toMap(result);
                logMessage(DataUtil.asString(unfavoriteResponse.get("msg")));
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                loadPostDetail();
                break;
            // Favorite added. This works like case 5, but the new favorites_id from result is
            // kept, so a later tap can remove the favorite even before the reload arrives.
            case 6:
                setViewVisibility(R.id.tv_goods_detail_cillect, View.GONE);
                setViewVisibility(R.id.tv_goods_detail_collect_selected, View.VISIBLE);
                Map<String, Object> favoriteResponse = JsonUtil.toMap(result);
                logMessage(DataUtil.asString(favoriteResponse.get("msg")));
                Map<String, Object> re = (Map<String, Object>) favoriteResponse.get("result");
                favoritesId = DataUtil.asString(re.get("favorites_id"));
                EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));
                loadPostDetail();
                break;
            // Only code "200" counts as posted. scrollPending is set so that the following message
            // list (tag 3) scrolls once, and the box is closed. Any other code leaves the box open
            // with its text.
            case 7:
                String resultCode = DataUtil.asString(JsonUtil.toMap(result).get("code"));
                if (resultCode.equals("200")) {
                    scrollPending = true;
                    request(ApiUrls.buildUrl("postMessageList"), 0, new ParamMap(
                            new String[]{"post_id", "page", "qty"},
                            new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), "", ""}), 3
                    );
                    hideLeaveMessageBox();
                }
                break;
            // Leaving a message needs the user's perfect_data to be 0. Any other value shows
            // dialog 2, which asks for company details; an empty result does nothing. A user who
            // already has a top-level message gets a notice instead of the box.
            case 8:
                Map<String, Object> userInfo = (Map<String, Object>) JsonUtil.toMap(result).get("result");
                if(!EmptyCheck.isEmptyMap(userInfo)){
                    String userId = DataUtil.asString(userInfo.get("user_id"));
                    if(DataUtil.asInt(userInfo.get("perfect_data")) == 0){
                        if (isAnyEmpty(getUserToken())) {
                            logout();
                        } else {
                            boolean leftMessageAlready = false;
                            if(!(EmptyCheck.isEmptyList(reviewList))){
                                // Only top-level messages are checked; replies nested under child
                                // do not count.
                                for(Map<String, Object> review : reviewList){
                                    if(DataUtil.asString(review.get("user_id")).equals(userId)){
                                        logMessage("您已经留过言了");
                                        leftMessageAlready = true;
                                    }
                                }
                                if(!leftMessageAlready){
                                    showLeaveMessageBox();
                                    // leaveMessageOpen is set once the box is shown, so onResize
                                    // records the heights that follow instead of closing the box.
                                    leaveMessageOpen = true;
                                }
                            }else{
                                showLeaveMessageBox();
                                leaveMessageOpen = true;
                            }
                        }
                    }else{
                        showDialog(2);
                    }
                }
                break;
            // Response to the showUserGroup request sent after each detail load.
            case 9:
                Map<String, Object> userGroup = (Map<String, Object>) JsonUtil.toMap(result).get("result");
                if(!EmptyCheck.isEmptyMap(userGroup)){
                    DataUtil.asString(userGroup.get("group_name")).replace("L", "");
                }
                break;
            // Long-press delete. Dialog 4 appears only when the current user wrote the pressed
            // message, checked against the replyTargetUserId that onItemLongClick stored.
            case 10:
                Map<String, Object> data = (Map<String, Object>) JsonUtil.toMap(result).get("result");
                if(!EmptyCheck.isEmptyMap(data)){
                    String userId = DataUtil.asString(data.get("user_id"));
                    if(userId.equals(replyTargetUserId)){
                        showDialog(4);
                    }
                }
                break;
            // After a delete, the message list is requested again so that the rows and the count
            // update.
            case 11:
                request(ApiUrls.buildUrl("postMessageList"), 0, new ParamMap(
                        new String[]{"post_id", "page", "qty"},
                        new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), "", ""}), 3
                );
                break;
            // The call log response needs no handling; dialog 1 opened the dialer right after
            // sending the request.
            case 13:
                break;
            // Evaluating needs perfect_data to be 0. In that case PostEvaluateFrag opens for this
            // post and type with request code 1; otherwise dialog 3 asks for company details.
            case 12:
                Map<String, Object> userInfo2 = (Map<String, Object>) JsonUtil.toMap(result).get("result");
                if(!EmptyCheck.isEmptyMap(userInfo2)){
                    if(DataUtil.asInt(userInfo2.get("perfect_data")) == 0){
                        startFragmentForResult(new PostEvaluateFrag().withArguments(
                                new String[]{"s_post_id", "s_type_id"},
                                new Object[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), type}), 1);
                    }else{
                        showDialog(3);
                    }
                }
                break;
            // Price log: result holds one entry per price change, with post_price and change_time.
            // Touch is off, the description and legend are hidden, and only left-axis grid lines
            // are drawn, with no labels on either y axis.
            default:
                Map<String, Object> m = JsonUtil.toMap(result);
                List<Map<String, Object>> priceList = (List<Map<String, Object>>) m.get("result");
                // The first header view is the headerView added in initData, and the chart lives
                // inside it.
                LineChart chart = (LineChart) ((View) getHeaderViews().get(0)).findViewById(R.id.chart);
                chart.setTouchEnabled(false);
                // The font is loaded from assets on each price response and applied to the x-axis
                // labels.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
                chart.getDescription().setEnabled(false);
                chart.setNoDataText("暂无走势数据");
                chart.setDrawGridBackground(false);
                chart.getLegend().setEnabled(false);
                XAxis xAxis = chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTypeface(tf);
                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(true);
                xAxis.setAxisLineColor(getResColor(R.color.color_e6e6e6));
                xAxis.setTextColor(getResColor(R.color.color_333333));
                // x values are list indices (see buildLineData), so the formatter turns a float
                // back into an index and prints that entry's change_time as MM.dd. Indices outside
                // the list give an empty label: with 3 prices, indices 0 to 2 get dates and -1 or
                // 3 get "".
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int index = (int) value;
                        if (index < 0 || index >= priceList.size()) {
                            return "";
                        }
                        return DateUtil.formatTimestamp(DataUtil.asLong(priceList.get(index).get("change_time")), "MM.dd");
                    }
                });
                YAxis leftAxis = chart.getAxisLeft();
                leftAxis.setDrawGridLines(true);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawLabels(false);
                leftAxis.setGridColor(getResColor(R.color.color_e6e6e6));
                YAxis rightAxis = chart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setDrawLabels(false);
                LineData data1 = buildLineData(priceList);
                chart.setData(data1);
                // Draws the line from left to right over 750 ms.
                chart.animateX(750);
                break;
        }
    }

    /**
     * Swaps the bottom bar for the message box, makes the input focusable again
     * (hideLeaveMessageBox turns that off) and requests focus, then toggles the soft keyboard.
     * toggleSoftInput flips the current state, so it shows the keyboard only if the keyboard is
     * hidden at that moment.
     */
    private void showLeaveMessageBox() {
        setViewVisibility(findView(R.id.lin_goods_detail_menu), View.GONE);
        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.VISIBLE);
        findView(R.id.et_message_body).setFocusable(true);
        findView(R.id.et_message_body).setFocusableInTouchMode(true);
        findView(R.id.et_message_body).requestFocus();
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears leaveMessageOpen first, then restores the bar, takes focus away from the input and
     * hides the keyboard using the input's window token. Text typed so far stays in the field.
     */
    private void hideLeaveMessageBox() {
        leaveMessageOpen = false;
        setViewVisibility(findView(R.id.lin_goods_detail_menu), View.VISIBLE);
        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.GONE);
        findView(R.id.et_message_body).setFocusable(false);
        findView(R.id.et_message_body).setFocusableInTouchMode(false);
        findView(R.id.et_message_body).clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findView(R.id.et_message_body)).getWindowToken(), 0);
    }

    /**
     * Builds one line data set with the list index as x. If any post_price is above 1000, every
     * price is divided by 10000, rounded half up to two decimals and labelled in ten-thousands of
     * yuan; otherwise the prices are used as they are. For example, 2500 becomes 0.25 and 15678
     * becomes 1.57.
     */
    private LineData buildLineData(List<Map<String, Object>> priceList) {
        ArrayList<Entry> values = new ArrayList<>();
        Boolean overTenThousand = false;
        // The first pass only decides the unit for the whole series, so all points share one
        // scale.
        for (int i = 0; i < priceList.size(); i++) {
            if(DataUtil.asFloat(priceList.get(i).get("post_price")) > 1000){
                overTenThousand = true;
            }
        }
        for (int i = 0; i < priceList.size(); i++) {
            Map<String, Object> item = priceList.get(i);
            if(overTenThousand){
                // The float quotient is widened to double for BigDecimal, so rounding works on
                // that binary value; 1.5678 rounds to 1.57.
                BigDecimal b = new BigDecimal((DataUtil.asFloat(item.get("post_price"))) / 10000);
                BigDecimal rounded = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                values.add(new Entry(i, DataUtil.asFloat(rounded)));
            }else{
                values.add(new Entry(i, DataUtil.asFloat(item.get("post_price"))));
            }
        }
        // The header's unit label follows the same decision.
        setViewText(R.id.tv_unit_price, overTenThousand ? "单位：万元" : "单位：元");
        // The data set has no label, and the chart branch disables the legend. Line, circles and
        // values use the theme color.
        LineDataSet set1 = new LineDataSet(values, null);
        set1.setLineWidth(1f);
        set1.setCircleRadius(2f);
        set1.setColor(getResColor(R.color.color_theme));
        set1.setCircleColor(getResColor(R.color.color_theme));
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(dataSets);
        // Each point's value is printed above it in the theme color at text size 10.
        data.setDrawValues(true);
        data.setValueTextSize(10f);
        data.setValueTextColor(getResColor(R.color.color_theme));
        return data;
    }

    @Override
    protected boolean shouldShowLoading(int lastItemRequested) {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_goods_detail;
    }

    /**
     * Sends the message list request (tag 3) with empty page and qty. It also sends the price log
     * request for the fixed span from weekAgoDate to todayDate; that request has no tag, and the
     * default branch of onResult handles it.
     */
    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("postMessageList"), 0, new ParamMap(
                new String[]{"post_id", "page", "qty"},
                new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), "", ""}), 3
        );
        request(ApiUrls.buildUrl("listPostPriceLog"), new ParamMap(
                new String[]{"post_id", "start_date", "end_date"},
                new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), weekAgoDate, todayDate}
        ));
    }

    /**
     * Type "1" asks supplyBody and is answered on tag 1; any other type asks buyBody and is
     * answered on tag 2. Both send the post id argument and the user token.
     */
    private void loadPostDetail() {
        if (type.equals("1")) {
            request(ApiUrls.buildUrl("supplyBody"), new ParamMap(
                    new String[]{"post_id", "user_token"},
                    new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), getUserToken()}), 1
            );
        } else {
            request(ApiUrls.buildUrl("buyBody"), new ParamMap(
                    new String[]{"post_id", "user_token"},
                    new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), getUserToken()}), 2
            );
        }
    }

    /**
     * The base class handles the result first, then StoragePermissionHelper gets the request code
     * and grant results for the share flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Runs once the storage permission is granted. Supply posts share the thumbnail URL from the
     * detail as the image, and buy posts share the app logo drawable. Both send the same link,
     * name and description to QQ, Qzone, WeChat and WeChat Moments.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void shareGoods(Map<String, Object> params){
        if (type.equals("1")) {
            ShareHelper.share(getActivity(),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.QQ, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), DataUtil.asString(params.get("show_image"))),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.QZONE, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), DataUtil.asString(params.get("show_image"))),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), DataUtil.asString(params.get("show_image"))),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT_MOMENTS, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), DataUtil.asString(params.get("show_image")))
            );
        } else {
            ShareHelper.share(getActivity(),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.QQ, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), R.drawable.ic_logo),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.QZONE, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), R.drawable.ic_logo),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), R.drawable.ic_logo),
                    new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT_MOMENTS, DataUtil.asString(params.get("show_html")), DataUtil.asString(params.get("show_name")), DataUtil.asString(params.get("show_description")), R.drawable.ic_logo)
            );
        }
    }

    /**
     * Shown when the storage permission is refused; the format string is given the memory card
     * name.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied(){
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    /**
     * Shown when the user has chosen not to be asked for the storage permission again.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain(){
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    /**
     * Adds one always-visible share icon with item id 1 and an empty title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 1, 0, "").setIcon(R.drawable.ic_goods_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * The home item goes to the base class. Any other item id, such as the share icon added above,
     * builds share data and runs it through StoragePermissionHelper. The name tag and link differ
     * by type: supply posts use the supply_detail page and buy posts the buy_detail page, both
     * ending in the s_post_id argument. title, companyName, description and thumbUrl are set only
     * by a detail response.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            default:
                Map<String, Object> params = new HashMap<>();
                if (type.equals("1")) {
                    params.put("show_name", "【供应】" + title + "-" + companyName);
                    params.put("show_html", String.format("%s%s", ApiUrls.baseUrl, "/mobile/goods/supply_detail?post_id=" + DataUtil.asString(readArguments("s_post_id").get("s_post_id"))));
                } else {
                    params.put("show_name", "【求购】" + title + "-" + companyName);
                    params.put("show_html", String.format("%s%s", ApiUrls.baseUrl, "/mobile/goods/buy_detail?post_id=" + DataUtil.asString(readArguments("s_post_id").get("s_post_id"))));
                }
                params.put("show_description", description);
                params.put("show_image", thumbUrl);
                StoragePermissionHelper.runWithStoragePermission(this, params);
        }
        return true;
    }

    /**
     * One handler for the header and bar views; ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the typed text with replyToMessageId as post_message_id. The tag 7 response
            // then reloads the messages and closes the box when the code is 200.
            case R.id.btn_goods_detail_leave:
                request(ApiUrls.buildUrl("addPostMessage"), new ParamMap(
                        new String[]{"user_token", "post_id", "message_body", "post_message_id"},
                        new String[]{getUserToken(), getArguments().getString("s_post_id"), getViewText(R.id.et_message_body), replyToMessageId}), 7);
                break;
            // All three call targets share one path. A missing login calls logout(), a phone that
            // has not loaded yet shows a wait notice, and otherwise dialog 1 shows the number.
            case R.id.iv_good_detail_phone:
            case R.id.lin_goods_detail_call:
            case R.id.tv_goods_detail_phone_num:
                if (isAnyEmpty(getUserToken())) {
                    logout();
                } else if (null == phone) {
                    logMessage("加载数据请稍后");
                } else {
                    showDialog(1);
                }
                break;
            // Evaluating your own post is refused by comparing the stored s_user_id with
            // postUserId. Otherwise the user info request (tag 12) decides between the evaluate
            // screen and dialog 3.
            case R.id.lin_goods_detail_evaluation:
                if (isAnyEmpty(getUserToken())) {
                    logout();
                } else {
                    Map<String, String> extras2 = readPreferences("app_info", new String[]{"s_user_id"});
                    if (extras2.get("s_user_id").equals(postUserId)) {
                        logMessage("不能给自己评价");
                    } else {
                        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 12);
                    }
                }
                break;
            // Your own posts cannot be favorited. favoritesState "1" sends a removal with
            // favoritesId (tag 5), and any other value sends an add for this post (tag 6). equals
            // is called on favoritesState, so this path needs a detail response to have set it.
            case R.id.lin_goods_detail_collection:
                if (isAnyEmpty(getUserToken())) {
                    logout();
                } else {
                    Map<String, String> extras = readPreferences("app_info", new String[]{"s_user_id"});
                    if (extras.get("s_user_id").equals(postUserId)) {
                        logMessage("自己的帖子无需收藏");
                    } else {
                        if(favoritesState.equals("1")){
                            request(ApiUrls.buildUrl("delUserPostFavorites"), new ParamMap(
                                    new String[]{"user_token", "favorites_id_str"},
                                    new String[]{getUserToken(), favoritesId}), 5
                            );
                        }else{
                            request(ApiUrls.buildUrl("addPostFavorites"), new ParamMap(
                                    new String[]{"user_token", "post_id"},
                                    new String[]{getUserToken(), DataUtil.asString(readArguments("s_post_id").get("s_post_id"))}), 6
                            );
                        }
                    }
                }
                break;
            // Starts a new top-level message rather than a reply. The reply state is cleared, and
            // the box opens only from case 8 after the user info check.
            case R.id.lin_goods_detail_leave:
                replyingToReview = false;
                replyToMessageId = null;
                request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 8);
                break;
            // Only swaps the panels back and clears the flag; unlike hideLeaveMessageBox, it
            // leaves focus and the soft keyboard as they are.
            case R.id.iv_message_back:
                leaveMessageOpen = false;
                setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.GONE);
                setViewVisibility(findView(R.id.lin_goods_detail_menu), View.VISIBLE);
                break;
            // The shop button and the company card both open the company page for companyId and
            // sellerUserId after a login check.
            case R.id.lin_goods_detail_shop:
            case R.id.lay_goods_detail_company:
                if (isAnyEmpty(getUserToken())) {
                    logout();
                } else {
                    launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id", "s_user_id"}, new Object[]{
                            "key_ultimate_frag_jump", CompanyDetailFragment.class, companyId, sellerUserId}, false);
                }
                break;
            // lin1 opens the company's supply list and lin2 its demand list, both for companyId.
            case R.id.lin1:
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"}, new Object[]{
                        "key_ultimate_frag_jump", SupplyListFragment2.class, companyId}, false);
                break;
            case R.id.lin2:
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id"}, new Object[]{
                        "key_ultimate_frag_jump", DemandListFrag.class, companyId}, false);
                break;
        }
    }

    /**
     * Holds either screenHeight or the last height that onResize recorded while leaveMessageOpen
     * was true.
     */
    private int scrollPosition;
    /**
     * Set by a successful post and cleared by the next message list response, so only that one
     * response scrolls.
     */
    private boolean scrollPending;
    /**
     * Author of the post, from the detail. Evaluating and favoriting compare it with the stored
     * s_user_id to refuse the user's own posts.
     */
    private String  postUserId;
    private String favoritesState;
    /**
     * Sent as favorites_id_str when removing the favorite.
     */
    private String favoritesId;
    /**
     * Share title, made of the post title plus one class path part. The share name adds the type
     * tag and companyName.
     */
    private String title;
    private String companyId;
    private StringBuilder description;
    private String thumbUrl;
    /**
     * replyMessageId, replyTargetUserId and postId are captured on a long press, then read by case
     * 10 and the delete dialog.
     */
    private String replyMessageId;
    private String replyTargetUserId;
    private String postId;

    /**
     * Acts only while the keyboard is showing for the input. In that case it closes the box,
     * clears leaveMessageOpen, resets scrollPosition to screenHeight and hides the keyboard;
     * otherwise nothing changes.
     */
    @Override
    public void hideKeyboard() {
        if (KeyboardUtil.isShowing(findView(R.id.et_message_body))) {
            setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.GONE);
            setViewVisibility(findView(R.id.lin_goods_detail_menu), View.VISIBLE);
            leaveMessageOpen = false;
            scrollPosition = screenHeight;
            KeyboardUtil.hide(findView(R.id.et_message_body));
        }
    }

    /**
     * While leaveMessageOpen is true, each new height is recorded. Otherwise a height larger than
     * the recorded one calls hideKeyboard: with 1100 recorded and the layout growing to 1800, 1100
     * < 1800 closes the box. A height equal to or smaller than the recorded one is ignored.
     */
    @Override
    public void onResize(int oldWidth, int oldHeight, int width, int height) {
        if (leaveMessageOpen) {
            scrollPosition = height;
        } else {
            if (scrollPosition < height) {
                hideKeyboard();
            }
        }
    }

    /**
     * Id 1 is the call dialog with the phone as its message, ids 2 and 3 are bare prompts filled
     * in by onDialogShown, and any other id is the delete dialog. onDialogShown sets the buttons
     * and listeners for the same ids.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object extras) {
        switch (id) {
            case 1:
                return new CommonDialog(getContext())
                        .setTitle("拨打电话")
                        .setMessageColor(getResColor(R.color.color_333333))
                        .setMessage(phone);
            case 2:
            case 3:
                return new CommonDialog(getContext())
                        .setTitle("提示");
            default:
                return new CommonDialog(getContext())
                        .setTitle("删除留言")
                        .setMessageColor(getResColor(R.color.color_333333))
                        .setMessage("确认删除该留言？");
        }
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object extras) {
        switch (id) {
            // Replaces the title set in onCreateDialog. The positive button logs the call with tag
            // 13 and then dials phone; the other buttons send nothing.
            case 1:
                final CommonDialog d = (CommonDialog) dialog;
                d.setTitle("联系我时，请说明是在【样例平台】看到的信息!");
                d.setPositiveText("呼叫");
                d.setNegativeColor(getResColor(R.color.color_666666));
                d.setPositiveColor(getResColor(R.color.color_fa5757));
                d.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object id, int which) {
                        if (v.getId() == R.id.btn_positive) {
                            request(ApiUrls.buildUrl("addPostCallLog"), new ParamMap(
                                            new String[]{"post_id", "phone_number"},
                                            new String[]{DataUtil.asString(readArguments("s_post_id").get("s_post_id")), phone}),
                                    13);
                            ManifestMeta.dial(getContext(), phone);
                        }
                    }
                });
                break;
            // Leaving a message needs company details, and confirming opens CompanyInformationFrag
            // with request code 1200.
            case 2:
                final CommonDialog d2 = (CommonDialog) dialog;
                d2.setPositiveText("确认");
                d2.setMessage("留言需要完善公司资料");
                d2.setCancelable(true);
                d2.setNegativeColor(getResColor(R.color.color_666666));
                d2.setPositiveColor(getResColor(R.color.color_fa5757));
                d2.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object id, int which) {
                        if (v.getId() == R.id.btn_positive) {
                            startFragmentForResult(new CompanyInformationFrag(), 1200);
                        }
                    }
                });
                break;
            // Same as dialog 2, but for evaluating.
            case 3:
                final CommonDialog d3 = (CommonDialog) dialog;
                d3.setPositiveText("确认");
                d3.setMessage("评价需要完善公司资料");
                d3.setCancelable(true);
                d3.setNegativeColor(getResColor(R.color.color_666666));
                d3.setPositiveColor(getResColor(R.color.color_fa5757));
                d3.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object id, int which) {
                        if (v.getId() == R.id.btn_positive) {
                            startFragmentForResult(new CompanyInformationFrag(), 1200);
                        }
                    }
                });
                break;
            // Confirming deletes the message captured on the long press (tag 11, whose response
            // reloads the list) and shows a notice right away, before that response comes back.
            default:
                final CommonDialog d4 = (CommonDialog) dialog;
                d4.setPositiveText("删除");
                d4.setNegativeColor(getResColor(R.color.color_666666));
                d4.setPositiveColor(getResColor(R.color.color_fa5757));
                d4.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object id, int which) {
                        if (v.getId() == R.id.btn_positive) {
                            request(ApiUrls.buildUrl("delUserPostMessage"), new ParamMap(
                                            new String[]{"user_token", "post_message_id", "post_id"},
                                            new String[]{getUserToken(), replyMessageId, postId}),
                                    11);
                            logMessage("删除留言");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Tapping a message row needs a login. Tapping your own message does nothing. Tapping anyone
     * else's opens the box as a reply to it: the input is cleared, the hint names the company, and
     * replyingToReview is set so the post then scrolls to the last row.
     */
    @Override
    public void onItemClick(Map<String, Object> dataSource, View view, int position, long id, int
            viewType) {
        if (isAnyEmpty(getUserToken())) {
            logout();
        } else {
            Map<String, String> extras = readPreferences("app_info", new String[]{"s_user_id"});
            if (extras.get("s_user_id").equals(DataUtil.asString(dataSource.get("user_id")))) {
            } else {
                setViewVisibility(findView(R.id.lin_goods_detail_menu), View.GONE);
                setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.VISIBLE);
                replyToMessageId = DataUtil.asString(dataSource.get("post_message_id"));
                setViewText(findView(R.id.et_message_body), "");
                setViewHint(R.id.et_message_body,"回复:" + dataSource.get("company_name"));
                showLeaveMessageBox();
                replyingToReview = true;
            }
        }
    }

    /**
     * Sends the user info request (tag 10) and stores the pressed message's author, post and
     * message ids. Case 10 and the delete dialog read these fields, so they must still hold this
     * message's values when the response is handled.
     */
    @Override
    public void onItemLongClick(Map<String, Object> data, View view, int position, long id, int viewType) {
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 10);
        replyTargetUserId = DataUtil.asString(data.get("user_id"));
        postId = DataUtil.asString(data.get("post_id"));
        replyMessageId = DataUtil.asString(data.get("post_message_id"));
    }

    /**
     * Every row uses the same review layout; the header is added separately in initData.
     */
    @Override
    public int getItemType(int position) {
        return R.layout.lay_goods_review_item;
    }

    /**
     * Lists the flattened replies of one message. It keeps its own reference to the list to look
     * up parent names, and getCount hides all rows after the first two until setExpanded(true) is
     * called.
     */
    private class ReplyAdapter extends BaseListAdapter<Map<String, Object>> {
        private List<Map<String, Object>> replyList;
        /**
         * Company name of the top-level message, used as the target of direct replies.
         */
        private String companyName;

        /**
         * setData receives the same list that the field keeps, so parent lookups search the rows
         * being shown.
         */
        protected ReplyAdapter(Context context, List<Map<String, Object>> replyList, String companyName) {
            super(context);
            setData(replyList);
            this.replyList = replyList;
            this.companyName = companyName;
        }

        @Override
        protected int getLayoutRes(int viewType) {
            return R.layout.lay_goods_review_reply_item;
        }

        @Override
        protected void bindView(final Map<String, Object> t, ListViewHolder holder, int position, int viewType) {
            holder.setText(R.id.tv_goods_review_company_name, t.get("company_name"));
            holder.setText(R.id.tv_goods_review_reply_time, TimeUtils.formatTimeDiff(Long.valueOf(String.valueOf(t.get("message_time"))) * 1000, System.currentTimeMillis()));
            ImageLoader2.getInstance().load(ApiUrls.getBaseUrl() + t.get("company_logo"), (ImageView)holder.getView(R.id.iv_goods_review_company_logo), ImageSource
                    .HTTP, new ImageConfig(GoodsDetailFrag.this.getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            if(DataUtil.asString(t.get("company_state")).equals("1")){
                setViewVisibility(holder.getView(R.id.iv_verified), View.VISIBLE);
            }else{
                setViewVisibility(holder.getView(R.id.iv_verified), View.GONE);
            }
            switch (DataUtil.asInt(t.get("group_name"))){
                case 1:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v1, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v2, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v3, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v4, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v5, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v6, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v7, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v8, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().loadRes(R.drawable.ic_user_v9, (ImageView) holder.getView(R.id.iv_user_level), ImageSource.DRAWABLE);
                    break;
                default:
                    ((ImageView) holder.getView(R.id.iv_user_level)).setImageDrawable(null);
                    break;
            }
            // message_id_path is a comma-separated list of ids. Two ids mean a direct reply to the
            // top-level message, so the target is companyName. Longer paths take the
            // second-to-last id and look for the reply with that post_message_id in this list to
            // get its company_name.
            String[] messageIdPath = DataUtil.asString(t.get("message_id_path")).split(",");
            Object replyName = null;
            if(messageIdPath.length == 2){
                SpannableString style = new SpannableString("回复@" + companyName + ":" + t.get("message_body"));
                // The color runs from index 2, the @, up to but not including 3 plus the name
                // length, so it covers the @ and the name; for "ABC" it spans 2 to 6.
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(GoodsDetailFrag.this.getContext(), R.color.color_24c360)), 2, 3 + companyName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView)holder.getView(R.id.tv_goods_review_reply_content)).setText(style);
            }else{
                for(int i = 0; i < replyList.size(); i++){
                    if(DataUtil.asString(replyList.get(i).get("post_message_id")).equals(messageIdPath[messageIdPath.length - 2])){
                        replyName = replyList.get(i).get("company_name");
                        // This text has a space after the colon, and the span covers the @ and the
                        // target name in the same way as above.
                        SpannableString style = new SpannableString("回复@" + replyName + ": " + t.get("message_body"));
                        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(GoodsDetailFrag.this.getContext(), R.color.color_24c360)), 2, DataUtil.asString(replyName).length() + 3,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ((TextView)holder.getView(R.id.tv_goods_review_reply_content)).setText(style);
                    }
                }
            }

            ((LinearLayout)holder.getView(R.id.ll_root)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own reply does nothing. Tapping anyone else's opens the box as
                    // a reply to that reply, the same way onItemClick does for message rows.
                    Map<String, String> extras = readPreferences("app_info", new String[]{"s_user_id"});
                    if (extras.get("s_user_id").equals(DataUtil.asString(t.get("user_id")))) {
                    } else {
                        setViewVisibility(findView(R.id.lin_goods_detail_menu), View.GONE);
                        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.VISIBLE);
                        replyToMessageId = DataUtil.asString(t.get("post_message_id"));
                        setViewText(findView(R.id.et_message_body), "");
                        setViewHint(R.id.et_message_body, "回复:" + t.get("company_name"));
                        showLeaveMessageBox();
                        replyingToReview = true;
                    }
                }
            });
            // An avatar tap opens the reply author's company page after a login check.
            holder.getView(R.id.rl_ava).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(getUserToken())) {
                        logout();
                    } else {
                        launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id", "s_user_id"}, new Object[]{
                                "key_ultimate_frag_jump", CompanyDetailFragment.class, t.get("company_id"), t.get("user_id")}, false);
                    }
                }
            });
        }

        private boolean expanded;

        /**
         * Collapsed, the count is capped at two: 5 rows report 2 and 1 row reports 1. Expanded,
         * the full count is used.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            return expanded ? count : (count >= 2 ? 2 : count);
        }

        /**
         * notifyDataSetChanged makes the ListView ask getCount again, so the new cap takes effect
         * at once.
         */
        public void setExpanded(boolean expanded){
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }
}

/*
 * Lists the messages other users left on the signed-in user's posts, each top-level message with
 * its replies, and lets the user answer a reply inline. loadData sends the statistics request with
 * type 0. onResult then splits the response into three lists kept in the same order: top-level
 * messages, their post types, and each message's direct replies. onBindItem draws one row and
 * gives a ReplyAdapter the output of getRepliesFor. Tapping a reply stores postId and
 * postMessageId, which onClick sends with addPostMessage under tag 1; a "200" reply code reloads
 * the list and hides the input box.
 */
package com.zenlelix.supplychain.ui.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.KeyboardUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.ResizeLayout;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Fragment that acts as its own row binder, click listener for the send button, and resize
 * listener for the layout that holds the message input box.
 */
public class OwnDataMessageFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements View.OnClickListener, ResizeLayout.OnResizeListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /** 记录的布局高度 */
    private int lastScrollY;
    /** 留言框是否已弹出 */
    private boolean leaveMessageVisible;
    /**
     * Post id of the reply tapped last, sent as post_id by the send button; it stays null until a
     * reply is tapped.
     */
    private String postId;
    /**
     * Message id of the reply tapped last, sent as post_message_id so the server knows which
     * message is being answered.
     */
    private String postMessageId;
    /**
     * Raw result array from the last list load, kept so onResult can search every post's
     * sub_message list for replies.
     */
    private List<Map<String, Object>> messages;
    /**
     * One reply list per row, indexed by adapter position in the same order as the rows passed to
     * setListData.
     */
    private List<List<Map<String, Object>>> repliesByMessage;
    /**
     * post_type of each row's post, indexed by row position, read by the row click when it opens
     * the post detail screen.
     */
    List<Object> postTypes;

    /**
     * Binds one top-level message. The header is filled only when parent_message_id is "0". The
     * reply list is always rebuilt from repliesByMessage at the same position, so bindings depend
     * on the parallel lists that onResult builds.
     */
    @Override
    protected void onBindItem(Map<String, Object> data, RecyclerViewHolder holder, int position) {
        // These defaults remain when the row is not top-level, so getRepliesFor then filters
        // against an empty id and an empty target name.
        String postMessageId = "";
        Object companyNameTo = "";
        if (DataUtil.toStr(data.get("parent_message_id")).equals("0")) {
            ImageLoader2.getInstance().display(data.get("company_logo"), ImageView.class.cast(holder.getView(R.id.iv_own_data_message_img)),
                    ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            holder.setText(R.id.tv_own_data_message_company, data.get("company_name"));
            // group_name values 1 to 9 pick a level badge. Any other value clears the image,
            // because a recycled holder would otherwise still show the previous row's badge.
            switch (DataUtil.toInt(data.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v1, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v2, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v3, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v4, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v5, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v6, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v7, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v8, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v9, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                default:
                    ImageView.class.cast(holder.getView(R.id.iv_user_level)).setImageDrawable(null);
                    break;
            }

            // Both branches set visibility so a recycled holder does not keep the badge from an
            // earlier row.
            if (DataUtil.toStr(data.get("company_state")).equals("1")) {
                holder.setVisibility(R.id.iv_company_state, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.iv_company_state, View.GONE);
            }
            holder.setText(R.id.tv_msg_title, "留言到帖子:" + data.get("post_title"));
            holder.setText(R.id.tv_msg_content, data.get("message_body"));
            // message_time is in seconds and is multiplied by 1000 to get milliseconds, e.g.
            // 1500000000 becomes 1500000000000. A missing value turns into the string "null", and
            // Long.valueOf then throws NumberFormatException.
            holder.setText(R.id.tv_msg_date, TimeUtils.formatTimeDiff(Long.valueOf(String.valueOf(data.get("message_time"))) * 1000, System.currentTimeMillis()));
            ((View) holder.getView(R.id.lin_item)).setOnClickListener(new View.OnClickListener() {//点击消息跳转到帖子详情
                @Override
                public void onClick(View view) {
                    // postTypes.get(position) is correct only because postTypes was filled in the
                    // same order as the rows.
                    launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id", "s_from"},
                            new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, postTypes.get(position), data.get("post_id"), "own_msg"}, false);
                }
            });
            // This id and company name are what getRepliesFor uses to pick direct replies and to
            // set their default reply target.
            postMessageId = DataUtil.toStr(data.get("post_message_id"));
            companyNameTo = data.get("company_name");
        }

        // A new adapter is built on every bind, so each rebind resets the collapsed or expanded
        // state to collapsed.
        final List<Map<String, Object>> userList = getRepliesFor(repliesByMessage.get(position), postMessageId, companyNameTo);
        ReplyAdapter replyAdapter = new ReplyAdapter(getContext(), userList);
        ListView listView = holder.getView(R.id.lv_reply);
        listView.setAdapter(replyAdapter);
        // The reply area shows when at least one reply exists. The expand control appears only
        // above two replies: with 5 replies it reads "查看剩余3条回复", 5 minus the 2 already shown.
        if (userList.size() > 0) {
            holder.setVisibility(R.id.lin_see_more_reply, View.VISIBLE);
            if (userList.size() > 2) {
                Drawable moreTopIcon = getContext().getResources().getDrawable(R.drawable.ic_more_message_top);
                Drawable moreBottomIcon = getContext().getResources().getDrawable(R.drawable.ic_more_message_bottom);
                // setCompoundDrawables draws with the bounds it is given, so each icon needs
                // explicit bounds or it would not appear.
                moreTopIcon.setBounds(0, 0, moreTopIcon.getMinimumWidth(), moreTopIcon.getMinimumHeight());
                moreBottomIcon.setBounds(0, 0, moreBottomIcon.getMinimumWidth(), moreBottomIcon.getMinimumHeight());
                holder.setVisibility(R.id.tv_msg_more, View.VISIBLE);
                TextView.class.cast(holder.getView(R.id.tv_msg_more))
                        .setCompoundDrawables(null, null, moreBottomIcon, null);
                holder.setText(R.id.tv_msg_more, "查看剩余" + (userList.size() - 2) + "条回复");
                holder.setOnClickListener(R.id.tv_msg_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//展开或收起回复
                        ListView listView = holder.getView(R.id.lv_reply);
                        ReplyAdapter adapter = (ReplyAdapter) listView.getAdapter();
                        // The toggle learns the state from the adapter count. Collapsed getCount
                        // returns at most 2, and expanded returns the full size, which is above 2
                        // here. A count above 2 therefore means expanded, and the tap collapses.
                        if (adapter.getCount() > 2) {
                            TextView.class.cast(holder.getView(R.id.tv_msg_more)).
                                    setCompoundDrawables(null, null, moreBottomIcon, null);
                            holder.setText(R.id.tv_msg_more, "查看剩余" + (userList.size() - 2) + "条回复");
                            adapter.setShowAllReplies(false);
                        } else {
                            TextView.class.cast(holder.getView(R.id.tv_msg_more)).
                                    setCompoundDrawables(null, null, moreTopIcon, null);
                            adapter.setShowAllReplies(true);
                            holder.setText(R.id.tv_msg_more, "收起");
                        }
                    }
                });
            } else {
                holder.setVisibility(R.id.tv_msg_more, View.GONE);
            }
        } else {
            holder.setVisibility(R.id.lin_see_more_reply, View.GONE);
        }

        // Empty listener: taps on reply items are handled by each item's own root view click in
        // ReplyAdapter.bindView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    /**
     * Keeps only the non-top-level replies whose parent_message_id string equals postMessageId. It
     * writes the top-level author into each kept map under "companyNameTo", which changes the maps
     * shared with repliesByMessage. The result is sorted oldest first.
     */
    private List<Map<String, Object>> getRepliesFor(List<Map<String, Object>> replies, String postMessageId, Object companyNameTo) {
        List<Map<String, Object>> userList = new ArrayList<>();
        for (Map<String, Object> reply : replies) {
            if (!DataUtil.toStr(reply.get("parent_message_id")).equals("0")) {
                if (DataUtil.toStr(reply.get("parent_message_id")).equals(postMessageId)) {
                    reply.put("companyNameTo", companyNameTo);
                    userList.add(reply);
                }
            }
        }

        // Raw Comparator sorting by message_time, oldest first. For times 300, 100, 200 the order
        // becomes 100, 200, 300, so the two replies shown collapsed are the earliest.
        Collections.sort(userList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByTime((Map) object1, (Map) object2);
            }

            public int compareByTime(Map<String, Object> a, Map<String, Object> b) {
                // Each time goes through DataUtil.toLong, so the comparison is numeric rather than
                // by string.
                if (DataUtil.toLong(a.get("message_time")) > DataUtil.toLong(b.get("message_time"))) {
                    return 1;
                }else if (DataUtil.toLong(a.get("message_time")) < DataUtil.toLong(b.get("message_time"))) {
                    return -1;
                }else {
                    return 0;
                }
            }
        });
        return userList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_own_data_message;
    }

    @Override
    protected void initView() {
        addItemDecoration(new DividerDecoration(getContext(), 1, 2,
                getResColor(R.color.color_eeeeee)));
        // When the user starts dragging the list, the reply box and keyboard are closed so they do
        // not cover the rows being scrolled.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == recyclerView.SCROLL_STATE_DRAGGING) {
                    hideLeaveMessageBox();
                }
            }
        });
        // Only the send button is routed to onClick; reply items open the input box through their
        // own listeners.
        setOnClickListeners(this, findView(R.id.btn_goods_detail_leave));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        ((ResizeLayout) findView(R.id.lin_goods_detail_leave_mes)).setOnResizeListener(this);
        // screenHeight is the starting baseline that onResize compares layout heights against.
        lastScrollY = screenHeight;
    }

    @Override
    protected boolean shouldShowLoading(int type) {
        return true;
    }

    @Override
    public void initTitle() {
        setBarTitle((CharSequence) "留言数");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goods_detail_leave://留言
                // Tag 1 marks this as the send request in onResult. The ids are those of the reply
                // tapped last, and the body is the current text of the input field.
                request(ApiUrls.buildUrl("addPostMessage"), new ParamMap(new String[]{"user_token", "post_id", "message_body",
                        "post_message_id"}, new String[]{getUserToken(), postId, getViewText(R.id.et_message_body), postMessageId}), 1);
                break;
        }
    }

    @Override
    public void onResult(String result, int tag, Object... extra) {
        // Any tag other than 1 is treated as the list load started by loadData.
        if (tag != 1) {
            messages = (List<Map<String, Object>>) JsonUtil.parse(result).get("result");
            repliesByMessage = new ArrayList<>();
            postTypes = new ArrayList<>();
            List<Map<String, Object>> allMessage = new ArrayList<>();
            // Only sub-messages with parent id 0 become rows, and each adds one post type, so
            // allMessage and postTypes always have the same length.
            for (Map<String, Object> message : messages) {
                for (Map<String, Object> subMessage : (List<Map<String, Object>>) message.get("sub_message")) {
                    if (DataUtil.toInt(subMessage.get("parent_message_id")) == 0) {
                        allMessage.add(subMessage);
                        postTypes.add(message.get("post_type"));
                    }
                }
            }
            // allMessage, postTypes and repliesByMessage are filled in the same order, so one row
            // position indexes all three. onBindItem and the row click rely on this.
            for (Map<String, Object> message : allMessage) {
                List<Map<String, Object>> oneMessageReplies = new ArrayList<>();
                // For each top-level message, every sub_message of every post is scanned for
                // direct children by integer id. For example, a row with post_message_id 42
                // collects all sub-messages whose parent is 42. The cost grows with rows times
                // total sub-messages.
                for (Map<String, Object> messageInfo : messages) {
                    for (Map<String, Object> subMessage : (List<Map<String, Object>>) messageInfo.get("sub_message")) {
                        if (DataUtil.toInt(subMessage.get("parent_message_id")) == DataUtil.toInt(message.get("post_message_id"))) {
                            oneMessageReplies.add(subMessage);
                        }
                    }
                }
                repliesByMessage.add(oneMessageReplies);
            }
            setListData(allMessage, true);
        } else {
            // Only a "200" code reloads and closes the box. On any other code the box stays open
            // with the typed text.
            if (DataUtil.toStr(JsonUtil.parse(result).get("code")).equals("200")) {
                loadData();
                hideLeaveMessageBox();
            }
        }
    }

    @Override
    public void loadData() {
        // Type 0 is not 1, so onResult handles this response as list data.
        requestByType(ApiUrls.buildUrl("viewPostMessageStatistics"), 0, new ParamMap(new String[]{"user_token"},
                new String[]{getUserToken()}));
    }

    /**
     * Opens the input box, makes the field focusable again after hideLeaveMessageBox turned that
     * off, and toggles the soft keyboard. The flag it sets is what onResize reads.
     */
    private void showLeaveMessageBox() {
        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.VISIBLE);
        findView(R.id.et_message_body).setFocusable(true);
        findView(R.id.et_message_body).setFocusableInTouchMode(true);
        findView(R.id.et_message_body).requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput opens the keyboard when it is hidden, so this relies on the keyboard
        // being closed before the box opens.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        leaveMessageVisible = true;
    }

    /**
     * Hides the box and makes the field unfocusable so it cannot take focus again until
     * showLeaveMessageBox runs. The keyboard is then dismissed through the field's window token.
     */
    private void hideLeaveMessageBox() {
        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.GONE);
        findView(R.id.et_message_body).setFocusable(false);
        findView(R.id.et_message_body).setFocusableInTouchMode(false);
        findView(R.id.et_message_body).clearFocus();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findView(R.id.et_message_body)).getWindowToken(), 0);
    }

    @Override
    public void showEmptyView() {
        // Uses a custom empty layout with its own image and text in place of the base fragment's
        // default.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "还没有个用户给您留言～");
    }

    @Override
    public void onItemClick(Map<String, Object> stringObjectMap, View view, int position, long id, int viewType) {

    }

    /**
     * Acts only when the keyboard is showing for the input field. It hides the box, resets the
     * height baseline to the screen height, and then closes the keyboard.
     */
    @Override
    public void hideKeyboard() {
        if (KeyboardUtil.isShowing(findView(R.id.et_message_body))) {
            setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.GONE);
            lastScrollY = screenHeight;
            KeyboardUtil.hide(findView(R.id.et_message_body));
        }
    }

    /**
     * While the box is marked visible, the old layout height is stored as the baseline. Otherwise
     * a baseline smaller than the old height closes the keyboard, e.g. baseline 1200 against oldh
     * 1920 calls hideKeyboard.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        if (leaveMessageVisible) {
            lastScrollY = oldh;
        } else {
            if (lastScrollY < oldh) {
                hideKeyboard();
            }
        }
    }

    @Override
    public int getItemType(int position) {
        return R.layout.lay_own_data_msg_item;
    }

    /**
     * Shows one message's sorted replies, collapsed to the first two until
     * setShowAllReplies(true).
     */
    private class ReplyAdapter extends BaseListAdapter<Map<String, Object>> {
        private boolean showAllReplies;
        private List<Map<String, Object>> replies;

        protected ReplyAdapter(Context context, List<Map<String, Object>> list) {
            super(context);
            setData(list);
            // A separate reference to the full list lets bindView search every reply for a target
            // name, even rows hidden while collapsed.
            this.replies = list;
        }

        /**
         * notifyDataSetChanged makes the ListView call getCount again, which is how the collapsed
         * or expanded change takes effect.
         */
        public void setShowAllReplies(boolean showAllReplies) {
            this.showAllReplies = showAllReplies;
            notifyDataSetChanged();
        }

        @Override
        protected void bindView(final Map<String, Object> data, final ListViewHolder holder, int position, int itemType) {
            ImageLoader2.getInstance().display(data.get("company_logo"),
                    ImageView.class.cast(holder.getView(R.id.iv_avatar)), ImageSource.HTTP, new ImageConfig(OwnDataMessageFrag.this.getContext()),
                    R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);

            String messageBody = DataUtil.toStr(data.get("message_body"));
            ((TextView) holder.getView(R.id.tv_reply_from)).setText(DataUtil.toStr(data.get("company_name")));
            // The default target is the top-level author. It is replaced by the name on the reply
            // whose post_message_id is the second-to-last id in message_id_path. For path
            // "10,25,31", id "25" is looked up among this message's replies, and if it is not
            // there the default stays. This assumes the path holds at least two ids.
            String companyNameTo = DataUtil.toStr(data.get("companyNameTo"));
            String messageIds[] = DataUtil.toStr(data.get("message_id_path")).split(",");
            for (int a = 0; a < replies.size(); a++) {
                if (DataUtil.toStr(replies.get(a).get("post_message_id")).equals(messageIds[messageIds.length - 2])) {
                    companyNameTo = DataUtil.toStr(replies.get(a).get("company_name"));
                }
            }
            switch (DataUtil.toInt(data.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v1, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v2, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v3, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v4, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v5, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v6, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v7, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v8, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().display(R.drawable.ic_user_v9, ImageView.class.cast(holder.getView(R.id.iv_user_level)),
                            ImageSource.DRAWABLE);
                    break;
                default:
                    ImageView.class.cast(holder.getView(R.id.iv_user_level)).setImageDrawable(null);
                    break;
            }

            // The colour span runs from index 2 to 3 plus the name length, covering "@" and the
            // name but not the colon. For name "ABC", "回复@ABC:hi" is coloured from 2 to 6, which
            // is "@ABC".
            SpannableString ss = new SpannableString("回复@" + companyNameTo + ":" + messageBody);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(OwnDataMessageFrag.this.getContext(), R.color.color_24c360)), 2, 3 + companyNameTo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) holder.getView(R.id.tv_reply_content)).setText(ss);
            holder.setText(R.id.tv_reply_time, TimeUtils.formatTimeDiff(Long.valueOf(String.valueOf(data.get("message_time"))) * 1000,
                    System.currentTimeMillis()));

            holder.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replies written by the current user, matched against the s_user_id
                    // preference, do nothing when tapped. Any other reply becomes the target of
                    // the next send.
                    if (!readPreferences("app_info", new String[]{"s_user_id"}).get("s_user_id").equals(DataUtil.toStr(data.get("user_id")))) {
                        postId = DataUtil.toStr(data.get("post_id"));
                        postMessageId = DataUtil.toStr(data.get("post_message_id"));
                        // The goods-detail menu bar is hidden so the input box can take its place.
                        setViewVisibility(findView(R.id.lin_goods_detail_menu), View.GONE);
                        setViewVisibility(findView(R.id.lin_goods_detail_leave_mes), View.VISIBLE);
                        // The field is cleared and the hint names the reply's author, so text
                        // typed for an earlier target is dropped.
                        setViewText(findView(R.id.et_message_body), "");
                        setViewHint(R.id.et_message_body, "回复:" + data.get("company_name"));
                        showLeaveMessageBox();
                    }
                }
            });
        }


        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_data_review_reply_item;
        }

        @Override
        public int getCount() {
            // In the expanded state the full count is returned. For example, 5 replies collapsed
            // give 2 and expanded give 5.
            int count = super.getCount();
            if (showAllReplies) {
                return count;
            } else {
                // Collapsed mode shows at most the first two replies, which are the two earliest
                // because getRepliesFor sorts by time. The expand toggle in onBindItem depends on a
                // count above 2 meaning the adapter is expanded.
                return count >= 2 ? 2 : count;
            }
        }
    }
}

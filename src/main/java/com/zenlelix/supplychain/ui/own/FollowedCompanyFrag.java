/*
 * Shows the user's followed companies as a paged list with pull-to-refresh, and lets a long press
 * unfollow one. initData creates the PageLoader and registers this fragment as its own load-more,
 * refresh, item-binding and long-click listener. loadData posts the follow-list request, whose
 * reply returns through onResult handle 1 to the PageLoader; each row is then bound from a map of
 * server fields. A long press opens a confirm dialog whose positive button sends the unfollow
 * request, and that reply, handle 2, logs the server message and reloads. An empty list shows a
 * view whose button returns to the first tab of MainActivity.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.CompanyDetailFragment;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.Map;

public class FollowedCompanyFrag
        extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        RecyclerBaseAdapter.ItemBinder<Map<String, Object>>,
        RecyclerBaseAdapter.OnItemLongClickListener<Map<String, Object>> {

    /**
     * Paging state shared by loadData (current page number), onRefresh (reset) and onResult (reply
     * handling), so it must not be replaced between requests.
     */
    private PageLoader listPresenter;

    @Override
    public void onResult(String result, int handleId, Object... obj) {
        // The handle IDs match the requests: 1 is the paged follow list from loadData, 2 is
        // the unfollow call from the dialog.
        switch (handleId) {
            case 1:
                // The raw reply goes to the presenter together with this fragment as the list it
                // serves, and the extra arguments are passed through unchanged.
                listPresenter.loadList(this, result, handleId, obj);
                break;
            case 2:
                // Only the msg field of the unfollow reply is read, and reload runs after any
                // reply to this handle.
                Map<String, Object> map = JsonUtil.toMap(result);
                logMessage(DataUtil.toStr(map.get("msg")));
                reload();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before super.initData, because loadData and onRefresh dereference it.
        listPresenter = new PageLoader();
        super.initData(savedInstanceState);
        // The casts fix which listener type each setter receives, since this fragment implements
        // several callback interfaces at once.
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        setRefreshListener((ListRefreshListener) this);
        setItemBinder((RecyclerBaseAdapter.ItemBinder) this);
        setOnItemLongClickListener((RecyclerBaseAdapter.OnItemLongClickListener) this);
    }

    @Override
    public void initTitle() {
        setBarTitle("我的关注");
    }

    @Override
    public void loadData() {
        // Page size is fixed at 10 and the page number comes from the presenter. Handle 1 routes
        // the reply to onResult case 1.
        request(ApiUrls.buildUrl("userCompanyFollowList"),
                0,
                new ParamMap(new String[]{"user_token", "page", "qty"},
                        new String[]{getUserToken(), listPresenter.getPage(), "10"}),
                1, new Object[0]);
    }

    @Override
    public void showEmptyView() {
        // The empty layout is set and initialised first so that getEmptyView holds the views
        // looked up below.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "您还没有关注东西呢～");
        setViewVisibility(emptyView.findViewById(R.id.btn_empty), View.VISIBLE);
        setViewText(emptyView.findViewById(R.id.btn_empty), "去首页逛逛～");
        // The click listener is bound to the btn_empty found through findView on the fragment.
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every activity except MainActivity, then switches the remaining
                // MainActivity to tab 0; the result of getActivity is cast and used directly, so a
                // MainActivity instance must be in the stack.
                com.quavitec.util.AppManager.getInstance().finishAllExcept(new Class[]{MainActivity.class});
                MainActivity mainActivity = (MainActivity) com.quavitec.util.AppManager.getInstance().getActivity(MainActivity.class);
                mainActivity.selectTab(0);
            }
        }, new View[]{findView(R.id.btn_empty)});
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh hands the reset to the presenter with this fragment instead of calling
        // loadData here.
        listPresenter.reset(this);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The counts passed in are ignored; which page comes next is tracked by listPresenter
        // inside loadData.
        loadData();
    }

    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        //加载图片
        ImageLoader2.getInstance().load(item.get("company_logo"),
                (ImageView) holder.getView(R.id.iv_attention),
                ImageLoader2.ImageSource.HTTP,
                new ImageConfig(getContext()),
                R.drawable.ic_default_avatar,
                R.drawable.ic_default_avatar);
        //设置公司名
        holder.setText(R.id.tv_attention_company, item.get("company_name"));
        //设置等级
        switch (DataUtil.toInt(item.get("group_name"))) {
            // group_name is read as an int from 1 to 9 and picks the level icon. Any other value
            // clears the icon view.
            case 1:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().display(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }

        //设置地址
        if (EmptyCheck.isEmpty(new Object[]{item.get("region_value")})) {
            // A missing or empty region_value shows the placeholder text.
            holder.setText(R.id.tv_attention_address, "未知");
        } else if (DataUtil.toStr(item.get("region_value")).contains(" ")) {
            String add = DataUtil.toStr(item.get("region_value"));
            // The contains check guarantees at least two parts, so index 1 is in range; for
            // example "Jiangsu Nanjing" splits into two parts and only "Jiangsu" is shown.
            String[] address = add.split(" ", -1);
            String add1 = null;
            String add2 = null;
            add1 = address[0];
            add2 = address[1];
            holder.setText(R.id.tv_attention_address, add1);
        } else {
            // A region without spaces is passed to setText as the raw map value.
            holder.setText(R.id.tv_attention_address, item.get("region_value"));
        }

        //设置联系人姓名
        holder.setText(R.id.tv_attention_contact_name, item.get("company_contacts_user"));

        //设置联系人电话
        holder.setText(R.id.tv_attention_phone_num, item.get("company_contacts_phone"));

        //是否认证
        if (DataUtil.toStr(item.get("company_state")).equals("1")) {
            setViewVisibility(holder.getView(R.id.tv_attention_verified), View.VISIBLE);
        } else {
            setViewVisibility(holder.getView(R.id.tv_attention_verified), View.GONE);
        }

        //星级评分
        RatingBar ratingIndicator = holder.getView(R.id.rb_evaluation_indicator);
        // company_star is converted to a float for the read-only rating bar.
        ratingIndicator.setRating(DataUtil.toFloat(item.get("company_star")));
    }

    @Override
    public int getItemType(int position) {
        // Every position uses the same row layout, returned as its view type.
        return R.layout.lay_attention_item;
    }

    @Override
    protected boolean isPagingEnabled(int position) {
        // Returning true for every position keeps paging on throughout the list.
        return true;
    }

    @Override
    public void onItemClick(Map<String, Object> item, View v, int position, long id, int viewType) {
        // The key and value arrays pair up by index: the jump key with CompanyDetailFragment as
        // the target class, then this row's company_id and user_id.
        launchActivity(CompanyActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id", "s_user_id"},
                new Object[]{"key_ultimate_frag_jump", CompanyDetailFragment.class,
                        item.get("company_id"), item.get("user_id")},
                false);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onItemLongClick(Map<String, Object> item, View v, int position, long id, int viewType) {
        // Dialog id 1 carries the row's follow_id through to onDialogShown as its object argument.
        showDialog(1, null, item.get("follow_id"));
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object object) {
        // Built the same for every id. Button texts and the click action are set per id in
        // onDialogShown.
        return new CommonDialog(getContext())
                .setTitle("提示").setMessageColor(getResColor(R.color.color_333333))
                .setMessage("确认取消关注该公司？");
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle bundle, Object object) {
        switch (id) {
            case 1:
                // The dialog built in onCreateDialog is a CommonDialog, so this cast holds for id
                // 1.
                CommonDialog builder = (CommonDialog) dialog;
                // Only the positive text and the two button colors are set here; the title and
                // message come from onCreateDialog.
                builder.setPositiveText("取消关注");
                builder.setPositiveColor(getResColor(R.color.color_666666));
                builder.setNegativeColor(getResColor(R.color.color_fa5757));
                // The follow_id passed from the long press is cast to String, so a non-String
                // value there throws ClassCastException when the dialog is shown.
                final String followId = (String) object;
                builder.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View btn, Object editorText, int id) {
                        // Only the positive button sends a request; any other button falls through
                        // without a network call.
                        switch (btn.getId()) {
                            case R.id.btn_positive:
                                // Handle 2 routes the reply to onResult case 2, which shows the
                                // server msg and refreshes.
                                request(ApiUrls.buildUrl("delUserCompanyFollow"),
                                        new ParamMap(new String[]{"user_token", "follow_id_str"},
                                                new String[]{getUserToken(), followId}),
                                        2, new Object[0]);
                                break;
                        }
                    }
                });
                break;
        }
    }
}

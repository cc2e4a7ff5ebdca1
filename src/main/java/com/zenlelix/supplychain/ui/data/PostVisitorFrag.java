/*
 * Lists who viewed the user's posts, grouped by day under sticky headers, from one unpaged
 * statistics request. onResult tags each record with a day name and day key taken from click_time,
 * sorts the list newest first and hands it to the base fragment, which calls back into onBindItem,
 * onBindStickyItem and getItemId. Each row shows the viewer's company, level and verification
 * state. Tapping the avatar opens the company detail, and tapping the quoted post title opens the
 * post detail.
 */
package com.zenlelix.supplychain.ui.data;

import android.view.View;
import android.widget.ImageView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.StickyRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.CompanyDetailFragment;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.own.CompanyActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PostVisitorFrag extends StickyRecyclerFragment {
    @Override
    public void initTitle() {
        setBarTitle("帖子访客");
    }

    @Override
    public void showEmptyView() {
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View view = getEmptyView();
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(view.findViewById(R.id.tv_empty), "还没有用户查看您的帖子～");
    }


    @Override
    public void loadData() {
        // Sends only the user token, with no page parameter and no load-more listener, so the
        // whole list arrives in one reply.
        request(ApiUrls.buildUrl("viewPostOrTransportClickStatistics"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), new Object[0]);
    }

    @Override
    public void onResult(String data, int requestCode, Object... params) {
        // requestCode is not checked, because the request in loadData is the only one this class
        // makes.
        final List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.parse(data).get("result");
        // An empty or missing result list is skipped without calling setListData or showFailure.
        if(!EmptyCheck.isEmpty(list)){
            String headerName = "";
            for(Map<String,Object> item:list){
                // Day grouping works as in the own-post list: click_time formatted as yyyy.MM.dd
                // becomes header_name, and header_id is parsed back from it so every click on one
                // day shares a header.
                headerName = DateUtil.formatDate(DataUtil.getLong(item.get("click_time")), "yyyy.MM.dd");
                item.put("header_name", headerName);
                item.put("header_id",DateUtil.parseDate(headerName,"yyyy.MM.dd"));
            }
            // Despite its name, the comparator orders by raw click_time, newest first. Because
            // header_id follows the day of click_time, days stay grouped and clicks within a day
            // are also newest first.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1,Object o2) {
                    return compareByHeaderId((Map<String,Object>)o1, (Map<String,Object>) o2);
                }

                public int compareByHeaderId(Map<String,Object> a,Map<String,Object> b){
                    if (DataUtil.getLong(a.get("click_time")) > DataUtil.getLong(b.get("click_time")))
                        return -1;
                    else if (DataUtil.getLong(a.get("click_time")) < DataUtil.getLong(b.get("click_time")))
                        return 1;
                    else return 0;
                }
            });
            setListData(list, true);
        }
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_own_data_visitors_item;
    }


    @Override
    protected void onBindItem(Object dataBean, RecyclerViewHolder viewHolder, int position) {
        bindVisitorContent((Map<String, Object>) dataBean,viewHolder,position);
    }

    @Override
    protected long getItemId(int position, Object dataBean) {
        return headerIdOf(position,(Map<String, Object>) dataBean);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_footprint_header;
    }

    @Override
    protected void onBindStickyItem(Object dataBean, RecyclerViewHolder viewHolder, int position) {
        bindHeader((Map<String, Object>) dataBean,viewHolder,position);
    }

    protected void bindHeader(Map<String,Object> data,RecyclerViewHolder holder, int position){
        // There is no null check here, so data must be non-null.
        holder.setText(R.id.tv_footprint_time,data.get("header_name"));
    }

    protected long headerIdOf(int position,Map<String,Object> data){
        // Rows with the same day key report the same item id.
        return DataUtil.getLong(data.get("header_id"));
    }


    protected void bindVisitorContent(final Map<String,Object> item,RecyclerViewHolder holder,int position){
        ImageLoader2.getInstance().load(item.get("company_logo"), (ImageView) holder.getView(R.id.iv_avatar), ImageLoader2.ImageSource.HTTP,new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
        if (DataUtil.getString(item.get("company_state")).equals("1")) {
            holder.setVisibility(R.id.tv_verified, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.tv_verified, View.GONE);
        }
        // group_name is read as a number, and 1 to 9 pick the matching level icon; for example, 3
        // shows ic_user_level3.
        switch (DataUtil.getInt(item.get("group_name"))){
            case 1:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 2:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 3:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 4:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 5:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 6:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 7:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 8:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            case 9:
                ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level), ImageLoader2.ImageSource.DRAWABLE);
                break;
            default:
                ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
                break;
        }
        // A missing company name is replaced by fixed placeholder text.
        if (EmptyCheck.hasEmpty(item.get("company_name")))
            holder.setText(R.id.tv_own_data_title,"未设置公司名称");
        else holder.setText(R.id.tv_own_data_title,item.get("company_name"));
        // click_time is multiplied by 1000 before formatMillis, so here it is handled as seconds
        // and shown as hours and minutes.
        holder.setText(R.id.tv_own_date, DateUtil.formatMillis(DataUtil.getLong(item.get("click_time")) * 1000, "HH:mm") + "查看了您的贴子");
        // The category path is shortened as in the own-post list: up to three parts are all kept,
        // and with more the first and the last two are kept. So A B C D gives A-C-D- before the
        // title, and the whole text is wrapped in quotes.
        String depositName = DataUtil.getString(item.get("class_path_name_str"));
        String[] depositContent = depositName.split(" ");
        StringBuilder depositContentFinal = new StringBuilder();
        if (depositContent.length <= 3) {
            for (String s : depositContent) {
                depositContentFinal.append(s);
                depositContentFinal.append("-");
            }
        } else {
            depositContentFinal.append(depositContent[0] + "-");
            depositContentFinal.append(depositContent[depositContent.length - 2] + "-");
            depositContentFinal.append(depositContent[depositContent.length - 1] + "-");
        }
        holder.setText(R.id.tv_own_date_title,"\"" + depositContentFinal + item.get("post_title") + "\"");
        holder.setOnClickListener(R.id.iv_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user token the tap calls logout instead of opening anything. With a
                // token, a missing company_id only calls logMessage with a notice.
                if (isAnyEmpty(getUserToken()))
                    logout();
                else {
                    if (EmptyCheck.hasEmpty(item.get("company_id")))
                        logMessage("该公司暂未完善资料");
                    else
                        launchActivity(CompanyActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_company_id", "s_user_id"}, new Object[]{"key_ultimate_frag_jump", CompanyDetailFragment.class, item.get("company_id"), item.get("user_id")}, false);
                }
            }
        });
        holder.setOnClickListener(R.id.tv_own_date_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post_type from the record is passed straight through as s_type, whereas the
                // own-post list derives s_type from its current tab.
                launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"}, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, item.get("post_type"), item.get("post_id")}, false);
            }
        });
    }

    @Override
    protected void initView() {

    }
}

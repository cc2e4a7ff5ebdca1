/*
 * Shows one company's posts in a refreshable list, with a header holding the company's logo, name,
 * verified mark, star rating and a level progress bar. loadData sends three requests: the supply
 * post list, the company info and the level table. onResult handles each response according to its
 * action id. For every post in a list response it also requests that post user's level, and the
 * answer fills the header. A single viewType field, switched by the supply and demand buttons
 * before their requests, decides which layout getItemType returns and which branch onBindItem
 * takes.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.quavitec.common.EmptyCheck;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the header buttons and as the item binder registered in
 * initData, so row binding and button handling share the viewType field.
 */
public class CompanyListFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, ItemBinder<Map<String, Object>> {

    /**
     * The view type chooses the row layout. 10 means the supply layout, and any other value gets
     * the demand layout in getItemType.
     */
    private int supplyViewType = 10;
    /**
     * Only needs to differ from supplyViewType, because getItemType sends every value other than
     * 10 to the demand layout.
     */
    private int demandViewType = 5;
    /**
     * One value applies to every row, because getItemViewType ignores position and item. The click
     * handlers change it before they request a new list, so the rows from that response bind with
     * the matching layout.
     */
    private int viewType = supplyViewType;
    /**
     * Level table from the action 3 response; each entry carries integral_num_start,
     * integral_num_end and group_sign. It stays null until that response arrives. While it is null
     * or empty, action 4 skips setting the bar's maximum and the target label.
     */
    private List<Map<String, Object>> userGroups;

    /**
     * Picks the branch from the holder's view type, which came from viewType when the row was
     * created. The supply row shows price per unit and falls back between two contact names. The
     * demand row shows weight and uses only the company contact.
     */
    @Override
    protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
        if (holder.getItemViewType() == supplyViewType) {
            // Remote post image with a rounded-corner config; the demand branch uses a plain
            // ImageConfig instead.
            ImageLoader2.getInstance().display(item.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm), ImageLoader2.ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
            // The numeric group_name picks one of nine level icons. Any value outside 1–9 clears
            // the icon.
            switch (DataUtil.toInt(item.get("group_name"))) {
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

            // Category path: all levels if at most three, otherwise the first and the last two
            String[] arr = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
            StringBuilder str = new StringBuilder();
            // Example: path "a b c d e" with title "t" gives "a-d-e-t", and "a b" gives "a-b-t".
            // An empty path splits into one empty string, so the text becomes "-t".
            if (arr.length <= 3) {
                for (String part : arr) {
                    str.append(part).append("-");
                }
            } else {
                str.append(arr[0] + "-");
                str.append(arr[arr.length - 2] + "-");
                str.append(arr[arr.length - 1] + "-");
            }

            holder.setText(R.id.tv_supply_goods_name, str + DataUtil.toStr(item.get("post_title")));

            // Only the exact string "1" shows the badge. Any other value, including "0", hides it
            // with GONE so it takes no space.
            if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
            }

            if (DataUtil.toStr(item.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.GONE);
            }

            holder.setText(R.id.tv_supply_firm_name, item.get("company_name"));
            holder.setText(R.id.tv_supply_price, item.get("supply_price"));
            // The unit follows a "元/" prefix, so unit "kg" shows as "元/kg" next to the price.
            holder.setText(R.id.tv_supply_unit_name, String.format("元/%s", item.get("unit_name")));
            holder.setText(R.id.tv_supply_phone, item.get("default_phone"));
            // Only the first space-separated token of region_value is shown, e.g. "A B C" shows
            // "A".
            holder.setText(R.id.tv_supply_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);
            // Uses the post's own contact and falls back to the company contact when it is empty.
            // Either name over four characters is cut to four plus "...", so "ABCDEF" shows
            // "ABCD..." while "ABCD" stays whole.
            if (!EmptyCheck.isEmpty(item.get("contacts_user"))) {
                if (DataUtil.toStr(item.get("contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, item.get("contacts_user"));
                }
            } else {
                if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, item.get("company_contacts_user"));
                }
            }
            // post_refresh_time is read as a long and shown as month and day only.
            holder.setText(R.id.tv_supply_time, DateUtil.formatDate(DataUtil.toLong(item.get("post_refresh_time")), "MM-dd"));
        } else {
            // Demand rows load the image with a plain ImageConfig and pass no placeholder
            // resource.
            ImageLoader2.getInstance().display(item.get("default_image"), (ImageView) holder.getView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()));
            // Same level icon mapping as the supply branch, written to the iv_level id in the
            // demand layout.
            switch (DataUtil.toInt(item.get("group_name"))) {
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
            // Same path shortening as the supply branch: the first and last two levels when there
            // are more than three.
            String[] arr = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
            StringBuilder str = new StringBuilder();
            if (arr.length <= 3) {
                for (String part : arr) {
                    str.append(part).append("-");
                }
            } else {
                str.append(arr[0] + "-");
                str.append(arr[arr.length - 2] + "-");
                str.append(arr[arr.length - 1] + "-");
            }
            holder.setText(R.id.tv_demand_goods_name, str + DataUtil.toStr(item.get("post_title")));
            if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_demand_muslim), View.GONE);
            }
            if (DataUtil.toStr(item.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_demand_verified), View.GONE);
            }
            holder.setText(R.id.tv_demand_firm_name, item.get("company_name"));
            // post_weight is divided by 1000 in integer arithmetic, so 2500 shows as 2 and 999 as
            // 0.
            holder.setText(R.id.tv_demand_weight, DataUtil.toInt(item.get("post_weight")) / 1000);
            holder.setText(R.id.tv_demand_unit_name, item.get("unit_name"));
            holder.setText(R.id.tv_demand_phone, item.get("company_contacts_phone"));
            holder.setText(R.id.tv_demand_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);
            // No fallback contact here; only company_contacts_user is used, truncated to four
            // characters plus "...".
            if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
                holder.setText(R.id.tv_demand_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
            } else {
                holder.setText(R.id.tv_demand_user, item.get("company_contacts_user"));
            }
            holder.setText(R.id.tv_demand_time, DateUtil.formatDate(DataUtil.toLong(item.get("post_refresh_time")), "MM-dd"));
        }
    }

    @Override
    protected void initView() {
        // Hides the framework's flexible bar for this screen.
        getFlexibleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The "_dis" twins of the supply and demand buttons get no listener, so only the active
        // button of each pair responds to taps.
        setOnClickListenerByIds(this, R.id.btn_company_list_supply, R.id.btn_company_list_demand, R.id.iv_company_list_back);
        // Registering this fragment as binder routes row creation and binding through getItemType
        // and onBindItem.
        setItemBinder(this);
    }

    @Override
    public void onResult(String resultJson, int actionId, Object... args) {
        switch (actionId) {
            case 1:
                // The list sits under "result". Each post's user_id starts an action 4 request
                // before the list is shown, so the header updates as those responses come back.
                final List<Map<String, Object>> supplyResult = (List<Map<String, Object>>) JsonUtil.toMap(resultJson).get("result");
                if (!EmptyCheck.isEmpty(supplyResult)) {
                    for (Map<String, Object> map : supplyResult) {
                        // One level request per post. All responses write the same header views,
                        // so whichever arrives last decides what the header shows.
                        request(ApiUrls.buildUrl("showUserGroup")
                                , new ParamMap(new String[]{"user_id"}, new String[]{DataUtil.toStr(map.get("user_id"))})
                                , 4);
                    }
                }
                setListData(supplyResult, true);
                break;
            case 2:
                final List<Map<String, Object>> demandResult = (List<Map<String, Object>>) JsonUtil.toMap(resultJson).get("result");
                if (!EmptyCheck.isEmpty(demandResult)) {
                    for (Map<String, Object> map : demandResult) {
                        request(ApiUrls.buildUrl("showUserGroup")
                                , new ParamMap(new String[]{"user_id"}, new String[]{DataUtil.toStr(map.get("user_id"))})
                                , 4);
                    }
                    setListData(demandResult, true);
                }
                setListData(demandResult, true);
                break;
            case 3:
                // Reads result.user_group_list; the cast assumes result is a JSON object.
                userGroups = (List<Map<String, Object>>) ((Map<String, Object>) JsonUtil.toMap(resultJson).get("result")).get("user_group_list");
                break;
            case 4:
                Map<String, Object> user = (Map<String, Object>) JsonUtil.toMap(resultJson).get("result");
                if (!EmptyCheck.isEmptyMap(user)) {
                    // The left label is "V" plus the user's group_name, so "3" shows "V3".
                    setViewText(R.id.tv_company_list_min, "V" + DataUtil.toStr(user.get("group_name")));
                    ProgressBar progressBar = findView(R.id.progressBar_company_list);
                    if (!EmptyCheck.isEmpty(userGroups)) {
                        // Find the level whose point range contains the user's points; show the next level as the target
                        for (int i = 0; i < userGroups.size(); i++) {
                            Map<String, Object> map = userGroups.get(i);
                            // Both bounds are inclusive, and the loop has no break, so with
                            // overlapping ranges the last match sets the max. Example: ranges
                            // 0–100 and 101–300 with 150 points match the second entry, so the max
                            // becomes 300 and the right label takes the next entry's group_sign.
                            if (DataUtil.toInt(user.get("integral_num")) >= DataUtil.toInt(map.get("integral_num_start")) && DataUtil.toInt(user.get("integral_num")) <= DataUtil.toInt(map.get("integral_num_end"))) {
                                progressBar.setMax(DataUtil.toInt(map.get("integral_num_end")));
                                // The last level has no next one, so its own sign is shown as the
                                // target.
                                if (i == userGroups.size() - 1) {
                                    setViewText(R.id.tv_company_list_max, "V" + DataUtil.toStr(userGroups.get(i).get("group_sign")));
                                } else {
                                    setViewText(R.id.tv_company_list_max, "V" + DataUtil.toStr(userGroups.get(i + 1).get("group_sign")));
                                }

                            }
                        }
                    }
                    // Progress is set even when no range matched or userGroups is missing; in that
                    // case the bar keeps whatever maximum it already had.
                    progressBar.setProgress(DataUtil.toInt(user.get("integral_num")));
                }
                break;
            default:
                // The logo call passes ic_default_avatar for both fallback arguments. The verified
                // icon shows only when company_state is exactly "1".
                Map<String, Object> companyInfo = (Map<String, Object>) JsonUtil.toMap(resultJson).get("result");
                ImageLoader2.getInstance().display(companyInfo.get("company_logo"), (ImageView) findView(R.id.iv_company_list_img), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
                setViewText(R.id.tv_company_list_compay_name, companyInfo.get("company_name"));
                if (DataUtil.toStr(companyInfo.get("company_state")).equals("1")) {
                    setViewVisibility(R.id.iv_verified, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.iv_verified, View.GONE);
                }
                RatingBar ratingBar = findView(R.id.rb_evaluation_indicator);
                // company_star is read as a float, so fractional ratings such as 4.5 pass through
                // as they are.
                ratingBar.setRating(DataUtil.toFloat(companyInfo.get("company_star")));
                break;
        }
    }

    @Override
    public int getItemType(int itemViewType) {
        // Only the value 10 maps to the supply layout. Because getItemViewType returns viewType
        // for every row, all rows in the list share one layout.
        if (itemViewType == supplyViewType) {
            return R.layout.lay_supply_item;
        } else {
            return R.layout.lay_demand_item;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every header and button id that onResult and onClick look up
        // with findView.
        return R.layout.lay_company_detail_list;
    }

    @Override
    public void initTitle() {

    }

    @Override
    protected boolean isBackEnabled() {
        // Back is handled by the iv_company_list_back view, which onClick routes to navigateBack.
        return false;
    }

    @Override
    protected int getItemViewType(int position, Map<String, Object> item) {
        return viewType;
    }

    @Override
    public void loadData() {
        // Loads the supply list as action 1, with page, qty and post_state sent empty. The company
        // id comes from the s_company_id argument, so the fragment must be created with that
        // argument set.
        request(ApiUrls.buildUrl("companyPostList"), 0, new ParamMap(new String[]{"page", "qty", "company_id", "list_type", "post_state"}, new String[]{"", "", getArguments().getString("s_company_id"), "supply", ""}), 1);
        // This request passes no action id; onResult's default branch is the one that reads the
        // company info fields.
        request(ApiUrls.buildUrl("showCompany"), new ParamMap(new String[]{"user_token", "company_id"}, new String[]{getUserToken(), DataUtil.toStr(readArguments(new String[]{"s_company_id"}).get("s_company_id"))}));
        // Level table as action 3. Any action 4 response that arrives before it cannot set the
        // bar's maximum or target label.
        request(ApiUrls.buildUrl("userGroupList"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 3);
    }

    @Override
    public void onClick(View v) {
        // Each toggle hides the tapped button and shows its "_dis" twin, then restores the other
        // pair. It switches viewType before requesting, so the incoming rows bind with the
        // matching layout.
        switch (v.getId()) {
            case R.id.btn_company_list_demand:
                setViewVisibility(findView(R.id.btn_company_list_demand), View.GONE);
                setViewVisibility(findView(R.id.btn_company_list_demand_dis), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_company_list_supply), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_company_list_supply_dis), View.GONE);
                viewType = demandViewType;
                // The demand list uses list_type "buy" and action 2. Only the post list is
                // fetched; the header's company info and level table are not refreshed.
                request(ApiUrls.buildUrl("companyPostList"), 0, new ParamMap(new String[]{"page", "qty", "company_id", "list_type", "post_state"}, new String[]{"", "", getArguments().getString("s_company_id"), "buy", ""}), 2);
                break;
            case R.id.btn_company_list_supply:
                setViewVisibility(findView(R.id.btn_company_list_supply), View.GONE);
                setViewVisibility(findView(R.id.btn_company_list_supply_dis), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_company_list_demand), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_company_list_demand_dis), View.GONE);
                viewType = supplyViewType;
                // Going back to supply reruns loadData, which also refetches the company info and
                // the level table, not just the list.
                loadData();
                break;
            case R.id.iv_company_list_back:
                navigateBack(true);
                break;
        }
    }

    /**
     * Opens ShoppingAct with keys naming GoodsDetailFrag as the fragment to show, passing the
     * row's post_type and post_id as s_type and s_post_id.
     */
    public void onItemClick(Map<String, Object> data, View view, int listType, long rowId, int position) {
        launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                        "s_type", "s_post_id"},
                new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class,
                        data.get("post_type"), data.get("post_id")
                }, false);
    }
}

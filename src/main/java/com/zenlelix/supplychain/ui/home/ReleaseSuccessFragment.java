/*
 * Shows a confirmation screen after a post is released: a header with two buttons sits above a
 * list of recommended supply or demand posts. initData caches the post type, adds the header and
 * wires its buttons. loadData sends one request built from the fragment arguments, and onResult
 * passes the "result" list to the list. getItemType and onBindItem each read the "s_post_type"
 * argument to pick and fill either the supply or the demand row layout. Tapping a row leaves for
 * the goods detail screen, and the header buttons open the released post or return to the main
 * screen.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the adapter's ItemBinder, supplying row layouts through getItemType and row contents
 * through onBindItem, and as the click listener for the two header buttons.
 */
public class ReleaseSuccessFragment extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements View.OnClickListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * Set once in initData from the "s_post_type" argument and read only by onItemClick and
     * onClick.
     */
    private String postType;


    /**
     * Fills one recycled row from a server map. Every optional view is either set or cleared on
     * every bind, because a recycled holder still shows whatever the previous row left there.
     */
    @Override
    protected void onBindItem(Map<String, Object> emity, RecyclerViewHolder holder, int pos) {
        // Only values 1 to 9 pick a level badge; any other value clears iv_level.
        int levelId = DataUtil.toInt(emity.get("group_name"));
        // Must agree with getItemType: "1" binds the supply layout ids, "2" the demand layout
        // ids, and any other value binds nothing.
        switch (DataUtil.toStr(readArguments("s_post_type").get("s_post_type"))) {
            case "1":
                // Supply rows load the image at the base URL plus "default_image" into a view with
                // rounded corners of 4, and pass ic_image_square as the fallback drawable.
                ImageLoader2.getInstance().load(ApiUrls.getBaseUrl() + emity.get("default_image"),
                        holder.<ImageView>findView(R.id.iv_supply_firm),
                        ImageLoader2.ImageSource.HTTP,
                        new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);

                switch (levelId) {
                    case 1:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level1, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 2:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level2, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 3:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level3, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 4:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level4, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 5:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level5, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 6:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level6, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 7:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level7, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 8:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level8, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 9:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level9, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    default:
                        // Clearing the badge stops a recycled row from keeping the previous row's
                        // level icon.
                        holder.<ImageView>findView(R.id.iv_level).setImageDrawable(null);
                        break;
                }
                String strLength = DataUtil.toStr(emity.get("class_path_name_str"));

                // Category path is shortened to the first and the last two levels
                String[] ss = strLength.split(" ");
                StringBuilder builder = new StringBuilder();
                // A path of 3 or fewer levels keeps every level. For example, "a b" becomes "a-b-"
                // and then "a-b-Title". A longer path such as "a b c d e" becomes "a-d-e-Title".
                // An empty path splits into a single empty element, so the name then starts with a
                // bare "-".
                if (ss.length <= 3) {
                    for (String s : ss) {
                        builder.append(s).append("-");
                    }
                } else {
                    builder.append(ss[0] + "-").append(ss[ss.length - 2] + "-").append(ss[ss.length - 1] + "-");
                }
                builder.append(DataUtil.toStr(emity.get("post_title")));
                String name = builder.toString();

                holder.setText(R.id.tv_supply_goods_name, name);
                String islamic_state = DataUtil.toStr(emity.get("islamic_state"));
                // Only the exact string "1" shows the tag. Any other value, including an empty
                // one, sets GONE, so the tag takes no space in the row.
                if (islamic_state.equals("1")) {
                    setViewVisibility(holder.findView(R.id.tv_supply_muslim), View.VISIBLE);
                } else {
                    setViewVisibility(holder.findView(R.id.tv_supply_muslim), View.GONE);
                }
                String companyState = DataUtil.toStr(emity.get("company_state"));
                // Same rule for the verified tag: only "1" shows it.
                if (companyState.equals("1")) {
                    setViewVisibility(holder.findView(R.id.tv_supply_verified), View.VISIBLE);
                } else {
                    setViewVisibility(holder.findView(R.id.tv_supply_verified), View.GONE);
                }
                holder.setText(R.id.tv_supply_firm_name, emity.get("company_name"));
                holder.setText(R.id.tv_supply_price, emity.get("supply_price"));
                // The unit is shown after a fixed currency prefix, so a unit_name of "kg" is
                // displayed as "元/kg".
                holder.setText(R.id.tv_supply_unit_name, String.format("元/%s", emity.get("unit_name")));
                // The row's own contacts_phone takes priority. The company's default_phone is used
                // only when contacts_phone is empty.
                if (TextUtils.isEmpty(DataUtil.toStr(emity.get("contacts_phone")))) {
                    holder.setText(R.id.tv_supply_phone, emity.get("default_phone"));
                } else {
                    holder.setText(R.id.tv_supply_phone, emity.get("contacts_phone"));
                }
                // The contact name comes from contacts_user, or from company_contacts_user when
                // contacts_user is empty. Names longer than 4 characters are cut to 4 plus "...",
                // so "ABCDEFG" shows as "ABCD...". A name of exactly 4 characters is shown whole.
                if (EmptyCheck.isEmpty(emity.get("contacts_user"))) {
                    if (DataUtil.toStr(emity.get("company_contacts_user")).length() > 4) {
                        holder.setText(R.id.tv_supply_user,
                                DataUtil.toStr(emity.get("company_contacts_user")).substring(0, 4) + "...");
                    } else {
                        holder.setText(R.id.tv_supply_user, emity.get("company_contacts_user"));
                    }
                } else {
                    if (DataUtil.toStr(emity.get("contacts_user")).length() > 4) {
                        holder.setText(R.id.tv_supply_user,
                                DataUtil.toStr(emity.get("contacts_user")).substring(0, 4) + "...");
                    } else {
                        holder.setText(R.id.tv_supply_user, emity.get("contacts_user"));
                    }
                }

                // Only the first space-separated part of the region is shown, so "Province City
                // District" displays as "Province". A value with no space is shown as it is.
                if (DataUtil.toStr(emity.get("region_value")).contains(" ")) {
                    holder.setText(R.id.tv_supply_address, DataUtil.toStr(emity.get("region_value")).split(" ")[0]);
                } else {
                    holder.setText(R.id.tv_supply_address, emity.get("region_value"));
                }
                holder.setText(R.id.tv_supply_time,
                        DateUtil.format(DataUtil.toLong(emity.get("post_refresh_time")), "MM-dd"));
                break;
            case "2":
                // Demand rows show the company logo through a plain ImageConfig and pass
                // ic_default_avatar for both fallback drawables.
                ImageLoader2.getInstance().load(ApiUrls.getBaseUrl() + emity.get("company_logo"),
                        holder.<ImageView>findView(R.id.iv_demand_firm), ImageLoader2.ImageSource.HTTP
                        , new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);

                switch (levelId) {
                    case 1:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level1, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 2:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level2, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 3:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level3, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 4:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level4, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 5:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level5, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 6:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level6, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 7:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level7, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 8:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level8, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    case 9:
                        ImageLoader2.getInstance().load(R.drawable.ic_user_level9, holder.<ImageView>findView(R.id.iv_level),
                                ImageLoader2.ImageSource.DRAWABLE);
                        break;
                    default:
                        holder.<ImageView>findView(R.id.iv_level).setImageDrawable(null);
                        break;
                }
                String strLength2 = DataUtil.toStr(emity.get("class_path_name_str"));
                // Shortens the category path by the same rule as the supply branch: the first
                // level, the last two levels, then the title.
                String[] ss2 = strLength2.split(" ");
                StringBuilder builder2 = new StringBuilder();
                if (ss2.length <= 3) {
                    for (String s : ss2) {
                        builder2.append(s).append("-");
                    }
                } else {
                    builder2.append(ss2[0] + "-").append(ss2[ss2.length - 2] + "-").append(ss2[ss2.length - 1] + "-");
                }
                builder2.append(DataUtil.toStr(emity.get("post_title")));
                String name2 = builder2.toString();
                holder.setText(R.id.tv_demand_goods_name, name2);
                String islamic_state2 = DataUtil.toStr(emity.get("islamic_state"));
                if (islamic_state2.equals("1")) {
                    setViewVisibility(holder.findView(R.id.tv_demand_muslim), View.VISIBLE);
                } else {
                    setViewVisibility(holder.findView(R.id.tv_demand_muslim), View.GONE);
                }
                String companyState2 = DataUtil.toStr(emity.get("company_state"));
                if (companyState2.equals("1")) {
                    setViewVisibility(holder.findView(R.id.tv_demand_verified), View.VISIBLE);
                } else {
                    setViewVisibility(holder.findView(R.id.tv_demand_verified), View.GONE);
                }
                holder.setText(R.id.tv_demand_firm_name, emity.get("company_name"));
                // Integer division by 1000 drops the remainder, so a post_weight of 2500 shows as
                // 2 and anything below 1000 shows as 0.
                holder.setText(R.id.tv_demand_weight, DataUtil.toInt(emity.get("post_weight")) / 1000);
                holder.setText(R.id.tv_demand_unit_name, emity.get("unit_name"));
                // Unlike supply rows, the phone here comes only from company_contacts_phone and
                // has no fallback.
                holder.setText(R.id.tv_demand_phone, emity.get("company_contacts_phone"));
                if (DataUtil.toStr(emity.get("region_value")).contains(" ")) {
                    holder.setText(R.id.tv_demand_address, DataUtil.toStr(emity.get("region_value")).split(" ")[0]);
                } else {
                    holder.setText(R.id.tv_demand_address, emity.get("region_value"));
                }
                // The name comes only from company_contacts_user and is cut to 4 characters plus
                // "..." by the same rule as supply rows.
                if (DataUtil.toStr(emity.get("company_contacts_user")).length() > 4) {
                    holder.setText(R.id.tv_demand_user, DataUtil.toStr(emity.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_demand_user, emity.get("company_contacts_user"));
                }
                holder.setText(R.id.tv_demand_time,
                        DateUtil.format(DataUtil.toLong(emity.get("post_refresh_time")), "MM-dd"));
                break;

        }

    }

    @Override
    public void onResult(String result, int tag, Object... objects) {
        // The "result" entry of the parsed JSON is cast to a list of maps without a check.
        List<Map<String, Object>> data = (List<Map<String, Object>>) JsonUtil.toMap(result).get("result");
        // An empty or missing list leaves the rows that are already shown unchanged.
        if (!EmptyCheck.isEmpty(data)) {
            setListData(data, true);
        }
    }

    @Override
    protected void initView() {
        // Posts an "event_supply_post_success" message with code 800007 on the default EventBus,
        // so every subscriber registered there is told about it.
        EventBus.getDefault().post(EventMessage.create("event_supply_post_success", 800007));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Cached for the click handlers; onBindItem and getItemType re-read the argument on each
        // call instead.
        postType = DataUtil.toStr(readArguments("s_post_type").get("s_post_type"));
        // The header is inflated with a null parent, so the layout parameters on the header's root
        // element are not applied.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.lay_release_success_header, null);
        addHeaderView(header);
        setOnClickListenerByIds(this);
        // The two header buttons are wired explicitly so that their clicks reach onClick in this
        // fragment.
        setOnClickListeners(this, header.findViewById(R.id.tv_release_success_look_detail)
                , header.findViewById(R.id.tv_release_success_back));
    }

    @Override
    public int getItemType(int viewType) {
        Map<String, Object> arguments = readArguments("s_post_type");
        String postType = DataUtil.toStr(arguments.get("s_post_type"));

        if (postType.equals("1")) {
            return R.layout.lay_supply_item;
        } else {
            return R.layout.lay_demand_item;
        }
    }

    @Override
    public void loadData() {
        // Requests a single batch of at most "10" recommendations. Names and values are matched by
        // position, so both arrays must keep the same order and length. The category, post type,
        // halal flag and region come straight from the fragment arguments.
        request(ApiUrls.buildUrl("supplyOrBuyRecommend"),
                new ParamMap(new String[]{"user_token", "class_id", "post_type", "limit_num", "islamic_state", "region_id"},
                new String[]{getUserToken(), DataUtil.toStr(readArguments("s_class_id").get("s_class_id")),
                        DataUtil.toStr(readArguments("s_post_type").get("s_post_type")), "10",
                        DataUtil.toStr(readArguments("s_islamic_state").get("s_islamic_state")),
                        DataUtil.toStr(readArguments("s_region_value").get("s_region_value"))}));
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int viewType, long layoutPosition, int egretType) {
        // The current activity is finished first, so going back from the detail screen does not
        // return here.
        finishActivity();
        // ShoppingAct receives the GoodsDetailFrag class as the fragment to show. It also gets the
        // cached postType as "s_type" and the tapped row's "post_id" as "s_post_id".
        launchActivity(ShoppingAct.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id"},
                new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, postType, item.get("post_id")}, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release_success_look_detail:
                // Opens the released post's detail inside this activity with the type flipped: a
                // postType of "1" sends "2", and any other value sends "1". The post id is the
                // "s_post_id" argument, not a row value.
                addFragment(new GoodsDetailFrag().withArguments(new String[]{"s_type", "s_post_id"},
                        new Object[]{"1".equals(postType) ? "2" : "1", readArguments("s_post_id").get("s_post_id")}), false);
                break;
            case R.id.tv_release_success_back:
                // Closes every activity except MainActivity and then selects its first tab. The
                // cast relies on getActivity returning the MainActivity instance that was kept.
                AppManager.getInstance().finishAllExcept(MainActivity.class);
                ((MainActivity) (AppManager.getInstance().getActivity(MainActivity.class))).selectTab(0);
                break;
        }
    }

    /**
     * Nothing to set up; the header is added in initData. There is no paging: loadData fetches a
     * single batch with limit_num "10".
     */
    @Override
    public void initViews() {
    }
}

/*
 * Shows the current user's own supply or demand posts in one refreshable list, with a pair of
 * header tab buttons switching between the two. The selected tab is kept in currentType, and every
 * row's view type follows it, so bindPostItem fills either the supply layout or the demand layout.
 * Server calls go through request with an integer flag, and onResult dispatches on that flag to
 * fill the list, chain company info into showCompany, or reload after a delete. Deleting runs
 * through showDialog, onCreateDialog and onDialogShown, whose positive button sends the delete
 * request. The edit and empty-view buttons open the release screen, and a row click opens the
 * goods detail screen.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.RoundedImageConfig;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ReleaseFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registers itself as the item binder through setItemBinder(this) in initData, and acts as the
 * click listener for the two clickable tab buttons.
 */
public class OwnPostFrag extends RefreshRecyclerFragment implements View.OnClickListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>> {
    /**
     * View type value for supply rows; getItemType maps it to the supply layout, and bindPostItem
     * compares the holder's view type against it to choose the supply branch.
     */
    private int supplyType = 10;
    /**
     * View type value for demand rows; it only has to differ from supplyType, because getItemType
     * and bindPostItem send every non-supply value to the demand layout and branch.
     */
    private int demandType = 5;
    /**
     * Holds the view type of the selected tab and starts on supply. getItemType gives the supply
     * layout only for supplyType and the demand layout for any other value.
     */
    private int currentType = supplyType;

    @Override
    protected void onBindItem(Object item, RecyclerViewHolder holder, int position) {
        // Unchecked cast: the list is filled only from the result arrays of flags 1 and 2 in
        // onResult, whose elements are taken to be maps.
        bindPostItem((Map<String, Object>) item, holder, position);
    }

    @Override
    protected int getItemViewType(int position, Object item) {
        // Every position gets the same type, currentType, so the whole list changes layout at once
        // when a tab is selected.
        return resolveType(position, (Map<String, Object>) item);
    }

    protected void bindPostItem(final Map<String, Object> item, RecyclerViewHolder holder, int position) {
        // Branches on the holder's own view type rather than on currentType, so a holder built
        // from the supply layout only looks up supply view ids.
        if (holder.getItemViewType() == supplyType) {
            // The supply row image comes from default_image over HTTP, with ic_image_square passed
            // as the fallback drawable.
            ImageLoader2.getInstance().load(item.get("default_image"), (ImageView) holder.getView(R.id.iv_supply_firm),
                    ImageLoader2.ImageSource.HTTP, new RoundedImageConfig(getContext(), 4), true, R.drawable.ic_image_square);
            // A group_name of 1 to 9 loads the matching level badge; any other value, including a
            // missing one read as a number, loads nothing into iv_level.
            switch (DataUtil.toInt(item.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                default:
                    break;
            }
            // Builds a category prefix from the space-separated path. Paths of up to three parts
            // are kept whole; longer paths keep the first part and the last two. For example "A B
            // C D E" gives "A-D-E-" and "A B" gives "A-B-". An empty path splits into one empty
            // part and leaves just "-" in front of the title.
            String[] arrayName = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
            StringBuilder builderName = new StringBuilder();
            if (arrayName.length <= 3) {
                for (String s : arrayName) {
                    builderName.append(s);
                    builderName.append("-");
                }
            } else {
                builderName.append((arrayName[0]) + "-");
                builderName.append((arrayName[arrayName.length - 2]) + "-");
                builderName.append((arrayName[arrayName.length - 1]) + "-");
            }
            holder.setText(R.id.tv_supply_goods_name, builderName + DataUtil.toStr(item.get("post_title")));
            // The halal badge shows only when islamic_state reads as "1"; any other value hides it
            // with GONE, so it takes no space.
            if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_muslim), View.GONE);
            }
            // The verified badge follows the same rule on company_state.
            if (DataUtil.toStr(item.get("company_state")).equals("1")) {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.VISIBLE);
            } else {
                setViewVisibility(holder.getView(R.id.tv_supply_verified), View.GONE);
            }
            holder.setText(R.id.tv_supply_firm_name, item.get("company_name"));
            holder.setText(R.id.tv_supply_price, item.get("supply_price"));
            // Unit label next to the price; for example, a unit_name of kg shows as 元/kg.
            holder.setText(R.id.tv_supply_unit_name, String.format("元/%s", item.get("unit_name")));
            // Falls back to default_phone when contacts_phone is empty.
            if (TextUtils.isEmpty(DataUtil.toStr(item.get("contacts_phone")))) {
                holder.setText(R.id.tv_supply_phone, item.get("default_phone"));
            } else {
                holder.setText(R.id.tv_supply_phone, item.get("contacts_phone"));
            }
            // The contact name comes from contacts_user when EmptyCheck finds it non-empty,
            // otherwise from company_contacts_user. Names longer than four characters are cut, so
            // ABCDEFG shows as ABCD...
            if (!EmptyCheck.isEmpty(new Object[]{item.get("contacts_user")})) {
                if ((DataUtil.toStr(item.get("contacts_user"))).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, item.get("contacts_user"));
                }
            } else {
                if ((DataUtil.toStr(item.get("company_contacts_user"))).length() > 4) {
                    holder.setText(R.id.tv_supply_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
                } else {
                    holder.setText(R.id.tv_supply_user, item.get("company_contacts_user"));
                }
            }
            // Only the first space-separated part of region_value is shown, so "X Y Z" shows as
            // "X"; a value without spaces is shown whole.
            if ((DataUtil.toStr(item.get("region_value"))).contains(" ")) {
                holder.setText(R.id.tv_supply_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);
            } else {
                holder.setText(R.id.tv_supply_address, item.get("region_value"));
            }
            // post_refresh_time is converted to a long and shown as month-day in the MM-dd
            // pattern.
            holder.setText(R.id.tv_supply_time, DateUtil.format(DataUtil.toLong(item.get("post_refresh_time")), "MM-dd"));

            holder.setOnClickListener(R.id.lin_own_post_supply_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 1 is the id that onDialogShown turns into the supply delete confirmation.
                    // The post_id travels along as the dialog data.
                    showDialog(1, null, item.get("post_id"));
                }
            });
            holder.setOnClickListener(R.id.lin_own_post_supply_top, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intentionally does nothing.
                }
            });
            holder.setOnClickListener(R.id.lin_own_post_supply_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ShoppingAct on ReleaseFrag with the whole row serialized as JSON in
                    // s_data; i_position "0" marks a supply post, while the demand edit passes
                    // "1".
                    launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_data", "i_position", },
                            new Object[]{"key_ultimate_frag_jump", ReleaseFrag.class, new JSONObject(item).toString(), "0"}, false);
                }
            });
            holder.setOnClickListener(R.id.lin_own_post_supply_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag 10 sends the reply to onResult, which only logs its msg, so the list is
                    // not reloaded after a refresh.
                    request(ApiUrls.buildUrl("postRefresh"), new ParamMap(new String[]{"user_token", "post_id"}, new String[]{getUserToken(), DataUtil.toStr(item.get("post_id"))}), Integer.valueOf(10));
                }
            });
        } else {
            // Demand rows show company_logo instead of default_image, with ic_default_avatar
            // passed for both drawable arguments.
            ImageLoader2.getInstance().load(item.get("company_logo"), (ImageView) holder.getView(R.id.iv_demand_firm),
                    ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);
            switch (DataUtil.toInt(item.get("group_name"))) {
                case 1:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 2:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 3:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 4:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 5:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 6:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 7:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 8:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                case 9:
                    ImageLoader2.getInstance().load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level),
                            ImageLoader2.ImageSource.DRAWABLE);
                    break;
                default:
                    break;
            }
            String[] arrayName = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
            StringBuilder builderName = new StringBuilder();
            if (arrayName.length <= 3) {
                for (String s : arrayName) {
                    builderName.append(s);
                    builderName.append("-");
                }
            } else {
                builderName.append((arrayName[0]) + "-");
                builderName.append((arrayName[arrayName.length - 2]) + "-");
                builderName.append((arrayName[arrayName.length - 1]) + "-");
            }
            holder.setText(R.id.tv_demand_goods_name, builderName + DataUtil.toStr(item.get("post_title")));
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
            // post_weight is divided by 1000 with integer division, so 2500 shows as 2 and
            // anything below 1000 shows as 0.
            holder.setText(R.id.tv_demand_weight, DataUtil.toInt(item.get("post_weight")) / 1000);
            holder.setText(R.id.tv_demand_unit_name, item.get("unit_name"));
            // Demand rows always show company_contacts_phone, without the contacts_phone fallback
            // that supply rows use.
            holder.setText(R.id.tv_demand_phone, item.get("company_contacts_phone"));
            if ((DataUtil.toStr(item.get("region_value"))).contains(" ")) {
                holder.setText(R.id.tv_demand_address, DataUtil.toStr(item.get("region_value")).split(" ")[0]);
            } else {
                holder.setText(R.id.tv_demand_address, item.get("region_value"));
            }
            // Only company_contacts_user is used here, cut after four characters in the same way
            // as the supply contact name.
            if ((DataUtil.toStr(item.get("company_contacts_user"))).length() > 4) {
                holder.setText(R.id.tv_demand_user, DataUtil.toStr(item.get("company_contacts_user")).substring(0, 4) + "...");
            } else {
                holder.setText(R.id.tv_demand_user, item.get("company_contacts_user"));
            }
            holder.setText(R.id.tv_demand_time, DateUtil.format(DataUtil.toLong(item.get("post_refresh_time")), "MM-dd"));
            holder.setOnClickListener(R.id.lin_own_post_demand_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 2 is the id that onDialogShown turns into the demand delete confirmation.
                    showDialog(2, null, item.get("post_id"));
                }
            });

            holder.setOnClickListener(R.id.lin_own_post_demand_top, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intentionally does nothing.
                }
            });
            holder.setOnClickListener(R.id.lin_own_post_demand_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same release launch as the supply edit, but i_position "1" marks a demand
                    // post.
                    launchActivity(ShoppingAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_data", "i_position", },
                            new Object[]{"key_ultimate_frag_jump", ReleaseFrag.class, new JSONObject(item).toString(), "1"}, false);
                }
            });
            holder.setOnClickListener(R.id.lin_own_post_demand_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same post refresh as the supply row, with flag 10, which only logs the
                    // reply.
                    request(ApiUrls.buildUrl("postRefresh"), new ParamMap(new String[]{"user_token", "post_id"}, new String[]{getUserToken(), DataUtil.toStr(item.get("post_id"))}), Integer.valueOf(10));
                }
            });
        }
    }

    @Override
    public void initViews() {
        setContentBackground(getResColor(R.color.color_eeeeee));
    }

    @Override
    protected void initData(Bundle bundle) {
        // The superclass setup runs first. Only btn_own_post_supply_display and
        // btn_own_post_demand get this fragment as their listener, and these are the two ids that
        // onClick handles.
        super.initData(bundle);
        setOnClickListeners(this, findView(R.id.btn_own_post_supply_display), findView(R.id.btn_own_post_demand));
        setItemBinder(this);

        // Starts the flag 9 request; its handler in onResult uses the returned company_id for the
        // showCompany request.
        loadCompanyInfo();
    }

    @Override
    public void initTitle() {
        // When i_position reads as 1 the bar gets the title 发布记录; any other value, including a
        // missing one, gives 我的帖子.
        Map<String, String> param = readArguments("i_position");
        int position = DataUtil.toInt(param.get("i_position"));
        if (position == 1) {
            setBarTitle("发布记录");
        } else {
            setBarTitle("我的帖子");
        }
    }

    @Override
    public int getItemType(int type) {
        // Any type other than supplyType gets the demand layout, so demandType needs no explicit
        // case.
        if (type == supplyType) {
            return R.layout.lay_own_post_supply_item;
        } else {
            return R.layout.lay_own_post_demand_item;
        }
    }

    /**
     * Ignores both arguments; the view type depends only on the selected tab.
     */
    protected int resolveType(int i, Map<String, Object> o) {
        return currentType;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.lay_own_post_header;
    }

    @Override
    public void loadData() {
        // Requests only the supply list, with flag 1 and 0 as the extra argument. The demand list
        // is never loaded here; it is requested directly with flag 2 wherever the demand tab needs
        // it.
        request(ApiUrls.buildUrl("userListSupply"), 0, new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), Integer.valueOf(1));
    }

    private void loadCompanyInfo() {
        // Flag 9 sends the reply to onResult, which passes its company_id on to showCompany.
        request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), Integer.valueOf(9));
    }

    @Override
    public void onClick(View v) {
        // Only btn_own_post_supply_display and btn_own_post_demand are clickable. Each click hides
        // itself and shows the other member of its pair, so only the unselected tab keeps a
        // clickable button.
        switch (v.getId()) {
            case R.id.btn_own_post_supply_display:
                setViewVisibility(findView(R.id.btn_own_post_supply_display), View.GONE);
                setViewVisibility(findView(R.id.btn_own_post_supply), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_own_post_demand), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_own_post_demand_display), View.GONE);
                // currentType changes before the reload, so the rows that arrive with flag 1 are
                // bound with the supply layout.
                currentType = supplyType;
                loadData();
                break;
            case R.id.btn_own_post_demand:
                setViewVisibility(findView(R.id.btn_own_post_demand), View.GONE);
                setViewVisibility(findView(R.id.btn_own_post_demand_display), View.VISIBLE);
                setViewVisibility(findView(R.id.btn_own_post_supply), View.GONE);
                setViewVisibility(findView(R.id.btn_own_post_supply_display), View.VISIBLE);
                // Set before the request, so the demand rows that arrive with flag 2 get the
                // demand layout.
                currentType = demandType;
                // The demand list comes from userBuyList with empty page and qty strings and flag
                // 2; onResult and the event handler repeat the same request.
                request(ApiUrls.buildUrl("userBuyList"), 0, new ParamMap(new String[]{"user_token", "page", "qty"}, new String[]{getUserToken(), "", ""}), Integer.valueOf(2));
                break;
        }
    }

    public void onItemClick(Map<String, Object> item, View v, int position, long itemId, int viewType) {
        // Opens GoodsDetailFrag in OwnActivity, with s_type "1" on the supply tab or "2" on the
        // demand tab, plus the row's post_id.
        launchActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_type", "s_post_id", }, new Object[]{"key_ultimate_frag_jump", GoodsDetailFrag.class, currentType == supplyType ? "1" : "2", item.get("post_id")}, false);
    }

    private int firstPage = 1;

    @Override
    protected boolean isTypeEnabled(int type) {
        // Every view type counts as enabled.
        return true;
    }

    @Override
    public void onResult(String json, int flag, Object... args) {
        // Dispatches on the flag given to request. Flags 1 and 2 fill the list, 3 and 6 follow
        // deletes, 9 chains company info and 10 follows a refresh. Any flag not listed is read as
        // the count reply.
        switch (flag) {
            case 1:
                // Both list replies pass the result array straight to setListData; the current tab
                // decides the layout, not the flag.
                List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.parseMap(json).get("result");
                setListData(list, true);
                break;
            case 2:
                List<Map<String, Object>> demandList = (List<Map<String, Object>>) JsonUtil.parseMap(json).get("result");
                setListData(demandList, true);
                break;
            case 3:
                // After a supply delete, the reply's msg is logged, the supply list reloads, and
                // company info is fetched again so the counts update. event_modify_home with 74041
                // is then posted on the default EventBus.
                logMessage((DataUtil.toStr(JsonUtil.parseMap(json).get("msg"))));
                loadData();
                loadCompanyInfo();
                EventBus.getDefault().post(EventMessage.create("event_modify_home", 74041));
                break;
            case 4:
                // Logs the msg and reloads the supply list.
                logMessage((DataUtil.toStr(JsonUtil.parseMap(json).get("msg"))));
                loadData();
                break;
            case 5:
                // Handled the same way as flag 4.
                logMessage((DataUtil.toStr(JsonUtil.parseMap(json).get("msg"))));
                loadData();
                break;
            case 6:
                // Demand counterpart of flag 3: after a delete it reloads the demand list rather
                // than calling loadData, refetches company info and posts the same event.
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                request(ApiUrls.buildUrl("userBuyList"), 0, new ParamMap(new String[]{"user_token", "page", "qty"}, new String[]{getUserToken(), "", ""}), Integer.valueOf(2));
                loadCompanyInfo();
                EventBus.getDefault().post(EventMessage.create("event_modify_home", 74041));
                break;
            case 7:
                // Logs the msg and reloads the demand list.
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                request(ApiUrls.buildUrl("userBuyList"), 0, new ParamMap(new String[]{"user_token", "page", "qty"}, new String[]{getUserToken(), "", ""}), Integer.valueOf(2));
                break;
            case 8:
                // Handled the same way as flag 7.
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                request(ApiUrls.buildUrl("userBuyList"), 0, new ParamMap(new String[]{"user_token", "page", "qty"}, new String[]{getUserToken(), "", ""}), Integer.valueOf(2));
                break;
            case 9:
                // The result is cast to a map and its company_id is sent to showCompany; this
                // request passes no flag.
                Map<String, Object> map = (Map<String, Object>) JsonUtil.parseMap(json).get("result");
                request(ApiUrls.buildUrl("showCompany"), new ParamMap(new String[]{"user_token", "company_id"}, new String[]{getUserToken(), DataUtil.toStr(map.get("company_id"))}));
                break;
            case 10:
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                break;
            default:
                // Counts reply: supply_num and buy_num are written into both members of each tab
                // pair, so supply_num 3 shows as 供应(3) whichever supply button is visible. A
                // missing key shows as 供应(null), because String.valueOf turns null into "null".
                Map<String, Object> countMap = (Map<String, Object>) JsonUtil.parseMap(json).get("result");
                setViewText(R.id.btn_own_post_supply, "供应" + "(" + String.valueOf(countMap.get("supply_num")) + ")");
                setViewText(R.id.btn_own_post_supply_display, "供应" + "(" + String.valueOf(countMap.get("supply_num")) + ")");
                setViewText(R.id.btn_own_post_demand, "求购" + "(" + String.valueOf(countMap.get("buy_num")) + ")");
                setViewText(R.id.btn_own_post_demand_display, "求购" + "(" + String.valueOf(countMap.get("buy_num")) + ")");
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, final Object data) {
        // Only the title is set here. The message, colours and button action are applied in
        // onDialogShown, which runs each time the dialog is shown.
        CommonDialog alertDialog = new CommonDialog(getContext()).setTitle("提示");
        return alertDialog;
    }

    @Override
    protected void onDialogShown(int id, final Dialog dialog, Bundle bundle, final Object data) {
        // The text, colours and button listener are set on every showing, so each showing gets the
        // listener that matches its own id.
        CommonDialog alertDialog = (CommonDialog) dialog;
        alertDialog.setPositiveText("确认");
        alertDialog.setMessage("确认删除我的贴子?");
        alertDialog.setNegativeColor(getResColor(R.color.color_666666));
        alertDialog.setPositiveColor(getResColor(R.color.color_fa5757));
        // data is the post_id passed to showDialog and must be a String or null; a value of any
        // other type fails this cast.
        final String postId = (String) data;
        // Ids other than 1 and 2 get no button listener.
        switch (id) {
            case 1:
                alertDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object itemData, int position) {
                        // Only the positive button sends a request; any other button does nothing
                        // in this listener.
                        switch (v.getId()) {
                            case R.id.btn_positive:
                                // The post id is sent as post_id_str, and flag 3 makes onResult
                                // reload the supply list and the counts.
                                request(ApiUrls.buildUrl("delSupply"), new ParamMap(new String[]{"user_token", "post_id_str"}, new String[]{getUserToken(), postId}), Integer.valueOf(3));
                                break;
                        }
                    }
                });
                break;
            case 2:
                alertDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object itemData, int position) {
                        switch (v.getId()) {
                            case R.id.btn_positive:
                                // Flag 6 makes onResult reload the demand list and the counts.
                                request(ApiUrls.buildUrl("delBuy"), new ParamMap(new String[]{"user_token", "post_id_str"}, new String[]{getUserToken(), postId}), Integer.valueOf(6));
                                break;
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void showEmptyView() {
        // The empty view is rebuilt each time it is shown, and its button text and click action
        // are set again.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        View emptyView = getEmptyView();
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "您还没有发布帖子呢～");
        setViewVisibility(emptyView.findViewById(R.id.btn_empty), View.VISIBLE);
        setViewText(emptyView.findViewById(R.id.btn_empty), "去发布～");
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShoppingAct.class);
                intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
                intent.putExtra("ultimate_jump_class", ReleaseFrag.class);
                // i_position 1 is added only on the demand tab; on the supply tab the extra is
                // left out entirely.
                if (currentType == demandType) {
                    intent.putExtra("i_position", 1);
                }
                getContext().startActivity(intent);
            }
        }, findView(R.id.btn_empty));
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage message) {
        super.onReceivedEventMessageWithMain(message);
        // Event 800007 reloads whichever list the selected tab shows, because loadData alone would
        // load only the supply list.
        switch (message.getFlag()) {
            case 800007:
                if (currentType == supplyType) {
                    loadData();
                } else {
                    request(ApiUrls.buildUrl("userBuyList"), 0, new ParamMap(new String[]{"user_token", "page", "qty"}, new String[]{getUserToken(), "", ""}), Integer.valueOf(2));
                }
                break;
        }
    }
}

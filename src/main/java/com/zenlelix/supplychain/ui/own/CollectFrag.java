/*
 * Shows the user's favorited supply or demand posts in a refreshable, paged list, with one tab per
 * post type. The tab buttons set currentType, which picks the row layout, the post_type sent by
 * loadData, and the selection list that edit mode works on. The toolbar menu toggles edit mode,
 * which shows a checkbox on each row; checked rows go into selectedSupplies or selectedDemands.
 * Delete joins their favorites_id values into one request sent with action type 1, and onResult
 * reloads after it. Paging goes through PageLoader: loadData reads its page, list replies go to
 * its loadList, and onRefresh calls its reset.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter.ItemBinder;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PageLoader;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的收藏
 * 供求列表
 */

public class CollectFrag
    extends RefreshRecyclerFragment
    implements View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, ListRefreshListener,
        ItemBinder<Map<String, Object>> {

  /**
   * loadData asks this for the page number, onResult hands it list replies, and onRefresh resets
   * it, so it must exist before the first request (see initData).
   */
  private PageLoader presenter;

  /**
   * These values are the adapter view types. They choose the row layout and the bind branch, and
   * map to post_type "1" (supply) or "2" (demand) in loadData and onItemClick.
   */
  private int TYPE_SUPPLY = 10;
  private int TYPE_DEMAND = 5;

  /**
   * Starts on the supply tab, so the first request sends post_type "1". Only the two tab buttons
   * in onClick change it.
   */
  private int currentType = TYPE_SUPPLY;

  /**
   * Toggled from the toolbar menu and cleared by resetEditMode. bindFavoriteItem reads it on every
   * bind to show or hide the rl_check checkbox area.
   */
  private boolean editMode;
  /**
   * Count text shown in the toolbar as "已选(n)". It is recomputed from whichever selection list
   * changed last, and set to "0" after a delete reply.
   */
  private String selectedCountText = "0";

  /**
   * The selection lists hold the adapter's own row maps. contains and remove use Map.equals, so
   * two rows with identical entries count as one selection. The lists are cleared after a delete
   * request is sent, or by select-all when everything is already selected; a tab switch does not
   * clear them.
   */
  private List<Map<String, Object>> selectedSupplies = new ArrayList<>();
  private List<Map<String, Object>> selectedDemands = new ArrayList<>();

  /**
   * Rows arrive as Object from the base adapter and are cast to the map shape the list request
   * returns.
   */
  @Override protected void onBindItem(Object item, RecyclerViewHolder holder, int position) {
    bindFavoriteItem((Map<String, Object>) item,holder, position);
  }

  /**
   * The view type comes from the current tab, not from the row's own data, so all rows in one list
   * share one layout. getItemType turns this value into a layout id.
   */
  @Override protected int getItemViewType(int position, Object item) {
    return getTabType(position, (Map<String, Object>) item);
  }

  @Override protected boolean isTypeEnabled(int itemType) {
    return true;
  }

  @Override protected int getHeaderLayoutId() {
    return R.layout.lay_collection_header;
  }

  // 列表项类型即当前选中的标签（供应/需求）
  protected int getTabType(int position, Map<String, Object> map) {
    return currentType;
  }

  @Override protected void initView() {

  }


  /**
   * Fills one row. The holder's view type picks the supply branch or the demand branch. Both
   * branches set the deleted overlay, level icon, category-prefixed title, labels, contact and
   * date, and in edit mode the checkbox. Every branch sets or clears each view, because holders
   * are reused and would otherwise keep the previous row's state.
   */
  protected void bindFavoriteItem(final Map<String, Object> item, final  RecyclerViewHolder holder,  int position) {
    // is_del of 1 shows the rl_bg_del overlay. Any other value hides it. onItemClick also refuses
    // to open rows with is_del 1.
    int is_del = DataUtil.toInt(item.get("is_del"));
    if(is_del == 1){
      holder.setVisibility(R.id.rl_bg_del,View.VISIBLE);
    }else{
      holder.setVisibility(R.id.rl_bg_del,View.GONE);
    }
    // The holder carries TYPE_SUPPLY only if currentType was the supply tab when the holder was
    // created (see getTabType).
    if (holder.getItemViewType() == TYPE_SUPPLY) { //供应
      //供应图片
      holder.loadImage(item.get("thum_image"), R.id.iv_failure_supply_firm, ImageSource.HTTP);

      //供应商档次
      switch (DataUtil.toInt(item.get("group_name"))) {
        // group_name values 1 to 9 pick the matching level drawable. Any other value clears the
        // image, so a reused view does not keep an icon from an earlier row.
        case 1:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 2:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 3:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 4:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 5:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 6:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 7:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 8:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 9:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        default:
          ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
          break;
      }

      // Builds a dash-joined category prefix from the space-separated path. Three or fewer parts
      // are all kept: "A B" becomes "A-B-". Longer paths keep the first and the last two parts: "A
      // B C D E" becomes "A-D-E-". An empty path splits into one empty string and gives just "-".
      String[] classStr = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
      final StringBuilder builder = new StringBuilder();
      if (classStr.length <= 3) {
        for (String itemStr : classStr) {
          builder.append(itemStr);
          builder.append("-");
        }
      } else {
        builder.append(classStr[0] + "-");
        builder.append(classStr[classStr.length - 2] + "-");
        builder.append(classStr[classStr.length - 1] + "-");
      }



      //供应名称
      holder.setText(R.id.tv_failure_supply_goods_name,
          builder + DataUtil.toStr(item.get("post_title")));

      //供应属性
      if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
         // islamic_state is compared as the string "1" after DataUtil.toStr, so it decides the
         // label only through that string form.
         setViewVisibility(holder.getView(R.id.tv_failure_supply_muslim), View.VISIBLE);
      } else {
         setViewVisibility(holder.getView(R.id.tv_failure_supply_muslim), View.GONE);
      }

      //认证
      if (DataUtil.toStr(item.get("company_state")).equals("1")) {
         setViewVisibility(holder.getView(R.id.tv_failure_supply_verified), View.VISIBLE);
         holder.setVisibility(R.id.tv_failure_supply_verified,View.VISIBLE);
      } else {
         setViewVisibility(holder.getView(R.id.tv_failure_supply_verified), View.GONE);
      }

      //供应商名称
      holder.setText(R.id.tv_failure_supply_firm_name, item.get("company_name"));

      //价格
      holder.setText(R.id.tv_failure_supply_price, item.get("supply_price"));
      // String.format turns a missing unit_name (null from Map.get) into the text "元/null".
      holder.setText(R.id.tv_failure_supply_unit_name,
          String.format("元/%s", item.get("unit_name")));

      //联系电话
      holder.setText(R.id.tv_failure_supply_phone, item.get("company_contacts_phone"));
      //供应地址
      holder.setText(R.id.tv_failure_supply_address,
          DataUtil.toStr(item.get("region_value")).split(" ")[0]);

      //联系人
      if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
        // Contact names longer than four characters are cut to their first four plus "...":
        // "ABCDEF" shows as "ABCD...". Shorter names are shown whole.
        String user = DataUtil.toStr(item.get("company_contacts_user"));
        holder.setText(R.id.tv_failure_supply_user, user.substring(0, 4) + "...");
      } else {
        holder.setText(R.id.tv_failure_supply_user, item.get("company_contacts_user"));
      }

      //时间
      holder.setText(R.id.tv_failure_supply_time,
          DateUtil.formatDate(DataUtil.toLong(item.get("add_time")), "MM-dd"));

      // The checkbox image shows whether this row is selected at bind time. The click listener is
      // registered again on each bind, so it always captures the row map and holder currently
      // bound.
      if (editMode) {
        holder.setVisibility(R.id.rl_check, View.VISIBLE);
        holder.setImageResource(R.id.iv_collection_supply_check,
            selectedSupplies.contains(item) ? R.drawable.ic_btn_selected
                : R.drawable.ic_btn_normal);

        // A click toggles the row in selectedSupplies, swaps its checkbox image and refreshes the
        // toolbar count. It then sets the select-all icon by comparing counts.
        holder.setOnClickListener(R.id.iv_collection_supply_check, new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (selectedSupplies.contains(item)) {
              holder.setImageResource(R.id.iv_collection_supply_check,
                  R.drawable.ic_btn_normal);
              selectedSupplies.remove(item);
              selectedCountText = DataUtil.toStr(selectedSupplies.size());

              getToolbar().setTitle("已选(" + selectedCountText + ")");
            } else {
              holder.setImageResource(R.id.iv_collection_supply_check,
                  R.drawable.ic_btn_selected);
              selectedSupplies.add(item);
              selectedCountText = DataUtil.toStr(selectedSupplies.size());
              getToolbar().setTitle("已选(" + selectedCountText + ")");
            }

            // Only sizes are compared. With 3 rows loaded and 3 selected, the select-all icon
            // shows as selected; with 2 selected, it shows as normal.
            if (((List) (getAdapter().getData())).size() == selectedSupplies.size()) {
              ImageLoader2.getInstance()
                  .load(R.drawable.ic_btn_selected,
                      (ImageView) findView(R.id.iv_collection_select),
                      ImageSource.DRAWABLE);
            } else {
              ImageLoader2.getInstance()
                  .load(R.drawable.ic_btn_normal,
                      (ImageView) findView(R.id.iv_collection_select),
                      ImageSource.DRAWABLE);
            }
          }
        });
      } else {
        // Outside edit mode, the checkbox area is hidden so reused holders don't keep it visible.
        holder.setVisibility(R.id.rl_check, View.GONE);
      }
    } else {
      //需求方公司标志
      ImageLoader2.getInstance().load(item.get("company_logo"),
          (ImageView) holder.getView(R.id.iv_failure_demand_firm), ImageSource.HTTP,
          new ImageConfig(getContext()));



      ///档次
      switch (DataUtil.toInt(item.get("group_name"))) {
        // Same group_name to level drawable mapping as the supply branch, including clearing the
        // image for values outside 1 to 9.
        case 1:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level1, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 2:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level2, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 3:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level3, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 4:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level4, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 5:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level5, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 6:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level6, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 7:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level7, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 8:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level8, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        case 9:
          ImageLoader2.getInstance()
              .load(R.drawable.ic_user_level9, (ImageView) holder.getView(R.id.iv_level),
                  ImageSource.DRAWABLE);
          break;

        default:
          ((ImageView) holder.getView(R.id.iv_level)).setImageDrawable(null);
          break;
      }

      // Same category prefix rule as the supply row: up to three parts are all kept, and longer
      // paths keep the first and last two.
      String[] classStr = DataUtil.toStr(item.get("class_path_name_str")).split(" ");
      final StringBuilder builder = new StringBuilder();
      if (classStr.length <= 3) {
        for (String itemStr : classStr) {
          builder.append(itemStr);
          builder.append("-");
        }
      } else {
        builder.append(classStr[0] + "-");
        builder.append(classStr[classStr.length - 2] + "-");
        builder.append(classStr[classStr.length - 1] + "-");
      }



      //需求名称
      holder.setText(R.id.tv_failure_demand_goods_name,
          builder + DataUtil.toStr(item.get("post_title")));
      //需求属性
      if (DataUtil.toStr(item.get("islamic_state")).equals("1")) {
        // Same islamic_state "1" string test as the supply row, applied to the demand label.
        setViewVisibility(holder.getView(R.id.tv_failure_demand_muslim), View.VISIBLE);
      } else {
        setViewVisibility(holder.getView(R.id.tv_failure_demand_muslim), View.GONE);
      }

      //认证
      if (DataUtil.toStr(item.get("company_state")).equals("1")) {
        // company_state "1" shows the verified label; any other value hides it.
        setViewVisibility(holder.getView(R.id.tv_failure_demand_verified), View.VISIBLE);
      } else {
        setViewVisibility(holder.getView(R.id.tv_failure_demand_verified), View.GONE);
      }

      ///公司名称
      holder.setText(R.id.tv_failure_demand_firm_name, item.get("company_name"));

      //数量
      holder.setText(R.id.tv_failure_demand_weight,
          (DataUtil.toInt(item.get("post_weight")) / 1000));
      // The quantity set just above is post_weight integer-divided by 1000, so 2500 shows as 2 and
      // anything under 1000 shows as 0.
      holder.setText(R.id.tv_failure_demand_unit_name, item.get("unit_name"));

      //联系电话
      holder.setText(R.id.tv_failure_demand_phone, item.get("company_contacts_phone"));
      //收购地址
      holder.setText(R.id.tv_failure_demand_address,
          DataUtil.toStr(item.get("region_value")).split(" ")[0]);

      ///联系人
      if (DataUtil.toStr(item.get("company_contacts_user")).length() > 4) {
        // Same four-character contact truncation as the supply row.
        String user = DataUtil.toStr(item.get("company_contacts_user"));
        holder.setText(R.id.tv_failure_demand_user, user.substring(0, 4) + "...");
      } else {
        holder.setText(R.id.tv_failure_demand_user, item.get("company_contacts_user"));
      }

      //时间
      holder.setText(R.id.tv_failure_demand_time,
          DateUtil.formatDate(DataUtil.toLong(item.get("add_time")), "MM-dd"));

      // Demand-side edit mode, using selectedDemands in the same way the supply branch uses
      // selectedSupplies.
      if (editMode) {
        holder.setVisibility(R.id.rl_check, View.VISIBLE);
        Log.i("123456", "onBindViewHolder: " + selectedDemands.contains(item));
        holder.setImageResource(R.id.iv_collection_demand_check,
            selectedDemands.contains(item) ? R.drawable.ic_btn_selected
                : R.drawable.ic_btn_normal);

        // Toggles this row in selectedDemands, updates its checkbox and the toolbar count, then
        // sets the select-all icon from the count comparison below.
        holder.setOnClickListener(R.id.iv_collection_demand_check, new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (selectedDemands.contains(item)) {
              holder.setImageResource(R.id.iv_collection_demand_check,
                  R.drawable.ic_btn_normal);
              selectedDemands.remove(item);
              selectedCountText = DataUtil.toStr(selectedDemands.size());
              getToolbar().setTitle("已选(" + selectedCountText + ")");
            } else {
              holder.setImageResource(R.id.iv_collection_demand_check,
                  R.drawable.ic_btn_selected);
              selectedDemands.add(item);
              selectedCountText = DataUtil.toStr(selectedDemands.size());
              getToolbar().setTitle("已选(" + selectedCountText + ")");
            }
            // Counts only: the select-all icon shows as selected when the number of selected
            // demands equals the number of loaded rows.
            if (((List) (getAdapter().getData())).size() == selectedDemands.size()) {
              ImageLoader2.getInstance()
                  .load(R.drawable.ic_btn_selected,
                      (ImageView) findView(R.id.iv_collection_select),
                      ImageSource.DRAWABLE);
            } else {
              ImageLoader2.getInstance()
                  .load(R.drawable.ic_btn_normal,
                      (ImageView) findView(R.id.iv_collection_select),
                      ImageSource.DRAWABLE);
            }
          }
        });
      } else {
        holder.setVisibility(R.id.rl_check, View.GONE);
      }
    }
  }

  @Override public void initTitle() {
    setBarTitle("我的收藏");
  }

  @Override protected void initData(Bundle savedInstanceState) {
    // The presenter is created before anything else runs, because loadData and onRefresh read
    // it.
    presenter = new PageLoader();
    super.initData(savedInstanceState);
    // The two tab buttons, the select-all area and the delete area all go to this fragment's
    // onClick, which tells them apart by view id.
    setOnClickListenerByIds(this, new int[] { R.id.btn_collection_supply, R.id.btn_collection_demand,
        R.id.lin_collection_selected, R.id.lin_collection_delete });
    // The fragment is its own item binder, refresh listener and load-more listener, so the base
    // class calls back into getItemType, onRefresh and loadMore.
    setItemBinder((ItemBinder) this);
    setRefreshListener((ListRefreshListener) this);
    setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Adds the single edit item with id 1. resetEditMode later reaches it as getItem(0), so that
    // method expects this item to be present.
    menu.add(0, 1, 0, "编辑").setIcon(R.drawable.ic_own_foot_edit).setShowAsAction(
        MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  /**
   * Any item other than home is treated as the edit toggle.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        return super.onOptionsItemSelected(item);
      default:
        // Edit mode toggles only when rows are loaded; with an empty list a toast is shown and
        // nothing changes.
        if (((List) (getAdapter().getData())).size() > 0) { // 有数据可以编辑
          editMode = !editMode;
          item.setTitle(editMode ? "取消" : "编辑");

          if (editMode) {
            item.setIcon(null);
          } else {
            item.setIcon(R.drawable.ic_own_foot_edit);
          }

          findView(R.id.lin_collection_edit).setVisibility(editMode ? View.VISIBLE : View.GONE);
          // Rebinds every row so the checkbox areas appear or disappear with the new editMode
          // value.
          getAdapter().notifyDataSetChanged();

          // The title count is recalculated from the current tab's selection list.
          selectedCountText = DataUtil.toStr(
              (currentType == TYPE_SUPPLY ? selectedSupplies : selectedDemands).size());
          // In edit mode the title shows the count for the current tab, for example "已选(2)".
          // Leaving edit mode restores the page title.
          getToolbar().setTitle(editMode ? "已选(" + selectedCountText + ")" : "我的收藏");
        } else {
          showToast("没有可编辑的数据");
        }
        break;
    }
    return true;
  }

  /**
   * The demand layout is used for any view type other than TYPE_SUPPLY.
   */
  @Override public int getItemType(int itemType) {
    return itemType == TYPE_SUPPLY ? R.layout.lay_failure_supply_item
        : R.layout.lay_failure_demand_item;
  }

  /**
   * Sends the page from the presenter, post_type "1" or "2" from the current tab, and the user
   * token. Action type 0 marks the reply as a list result, apart from delete replies (1) in
   * onResult.
   */
  @Override public void loadData() {
    requestByType(ApiUrls.buildUrl("userPostFavoritesList"), 0,
        new ParamMap(new String[] { "page", "post_type", "user_token" }, new String[] {
            presenter.getPage(), currentType == TYPE_SUPPLY ? "1" : "2", getUserToken()
        }));
  }

  /**
   * Replies are routed by action type: 1 is the delete reply, and anything else is treated as a
   * list page.
   */
  @Override public void onResult(String reqUrl, int actionType, Object... objs) {
    if (actionType == 1) { // 删除
      // Posts an event tagged with OwnFrag's simple name and the code 74040 to the default
      // EventBus before refreshing this list.
      EventBus.getDefault().post(EventMessage.create(OwnFrag.class.getSimpleName(), 74040));

      selectedCountText = "0";
      getToolbar().setTitle("已选(" + selectedCountText + ")");

      // Fetches the list again so the deleted favorites disappear.
      reload();
      return;
    }
    // The presenter places the page into the adapter. If the list is then empty, edit mode is
    // turned off so the edit bar and checkboxes don't stay on an empty list.
    presenter.loadList(this, reqUrl,actionType,objs);
    if (EmptyCheck.isEmpty(getAdapter().getData())) {
      resetEditMode();
    }
  }

  /**
   * Dispatches the four registered views by id: the two tabs, select-all and delete.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    // The active tab hides its plain button and shows its "_display" counterpart, and the other
    // tab does the reverse.
    if (id == R.id.btn_collection_supply) { // 供应
      setViewVisibility(findView(R.id.btn_collection_supply), View.GONE);
      setViewVisibility(findView(R.id.btn_collection_supply_display), View.VISIBLE);
      setViewVisibility(findView(R.id.btn_collection_demand), View.VISIBLE);
      setViewVisibility(findView(R.id.btn_collection_demand_display), View.GONE);

      // currentType is set before resetEditMode and reload, so the rebind and the new request both
      // use the new tab's layout and post_type.
      currentType = TYPE_SUPPLY;
      resetEditMode();

      reload();
    } else if (id == R.id.btn_collection_demand) {
      setViewVisibility(findView(R.id.btn_collection_supply_display), View.GONE);
      setViewVisibility(findView(R.id.btn_collection_supply), View.VISIBLE);
      setViewVisibility(findView(R.id.btn_collection_demand_display), View.VISIBLE);
      setViewVisibility(findView(R.id.btn_collection_demand), View.GONE);

      // Same order as the supply tab: set the type, leave edit mode, then reload with post_type
      // "2".
      currentType = TYPE_DEMAND;
      resetEditMode();

      reload();
    } else if (id == R.id.lin_collection_selected) {
      // Select-all toggles by count. If every loaded row is selected, the list is cleared;
      // otherwise the missing rows are added. With 4 rows and 2 selected, the 2 others are added,
      // giving 4.
      List<Map<String, Object>> dataList = getAdapter().getData();
      if (currentType == TYPE_SUPPLY) {
        if (selectedSupplies.size() == dataList.size()) {
          selectedSupplies.clear();
          ImageLoader2.getInstance()
              .load(R.drawable.ic_btn_normal,
                  (ImageView) findView(R.id.iv_collection_select),
                  ImageSource.DRAWABLE);
          selectedCountText = DataUtil.toStr(selectedSupplies.size());
          getToolbar().setTitle("已选(" + selectedCountText + ")");
        } else {
          for (Map<String, Object> item : dataList) {
            // The contains check stops a row that is already selected from being added twice.
            if (!selectedSupplies.contains(item)) {
              selectedSupplies.add(item);
            }
          }
          ImageLoader2.getInstance()
              .load(R.drawable.ic_btn_selected,
                  (ImageView) findView(R.id.iv_collection_select),
                  ImageSource.DRAWABLE);
          selectedCountText = DataUtil.toStr(selectedSupplies.size());
          getToolbar().setTitle("已选(" + selectedCountText + ")");
        }
      } else {
        if (selectedDemands.size() == dataList.size()) {
          selectedDemands.clear();
          ImageLoader2.getInstance()
              .load(R.drawable.ic_btn_normal,
                  (ImageView) findView(R.id.iv_collection_select),
                  ImageSource.DRAWABLE);
          selectedCountText = DataUtil.toStr(selectedDemands.size());
          getToolbar().setTitle("已选(" + selectedCountText + ")");
        } else {
          for (Map<String, Object> item : dataList) {
            if (!selectedDemands.contains(item)) {
              selectedDemands.add(item);
            }
          }
          ImageLoader2.getInstance()
              .load(R.drawable.ic_btn_selected,
                  (ImageView) findView(R.id.iv_collection_select),
                  ImageSource.DRAWABLE);
          selectedCountText = DataUtil.toStr(selectedDemands.size());
          getToolbar().setTitle("已选(" + selectedCountText + ")");
        }
      }

      // Rebinds the rows so every checkbox image matches the changed selection list.
      getAdapter().notifyDataSetChanged();
    } else if (id == R.id.lin_collection_delete) {
      // Dialog 1 asks for delete confirmation when the current tab has selections. Dialog 3 only
      // says nothing is selected.
      if (currentType == TYPE_SUPPLY) {
        if (!EmptyCheck.isEmpty(selectedSupplies)) {
          showDialog(1);
        } else {
          showDialog(3);
        }
      } else {

        if (!EmptyCheck.isEmpty(selectedDemands)) {
          showDialog(1);
        } else {
          showDialog(3);
        }
      }
    }
  }

  /**
   * Leaves edit mode: restores the menu item's "编辑" title and icon, hides the edit bar, restores
   * the page title and rebinds the rows. The selection lists are left as they are.
   */
  private void resetEditMode() {
    editMode = false;

    // Reads the first toolbar menu item, which is the edit item added in onCreateOptionsMenu.
    MenuItem item = getToolbar().getMenu().getItem(0);
    item.setTitle("编辑");
    item.setIcon(R.drawable.ic_own_foot_edit);

    findView(R.id.lin_collection_edit).setVisibility(View.GONE);

    setBarTitle("我的收藏");
    getAdapter().notifyDataSetChanged();
  }

  /**
   * Builds the dialog for onClick's delete area. 3 gets the nothing-selected message and every
   * other value gets the confirmation message. Values other than 1 and 3 return null.
   */
  @Override protected Dialog onCreateDialog(int what, Bundle extras, Object params) {
    final CommonDialog dialog = new CommonDialog(getContext());
    if (what == 3)
      dialog.setMessage("您还没有选择要删除的信息");
    else
      dialog.setMessage("确认删除收藏?");
    dialog.setNegativeColor(getResColor(R.color.color_666666));
    dialog.setPositiveColor(getResColor(R.color.color_fa5757));
    switch (what) {
      case 1:
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
          @Override public void onButtonClick(View v, Object object, int position) {
            if (v.getId() == R.id.btn_positive) {
              if (currentType == TYPE_SUPPLY) {
                // Joins the selected favorites_id values as "id1,id2,", then removes the trailing
                // comma. This relies on dialog 1 being shown only for a non-empty selection,
                // because deleteCharAt(-1) on an empty builder would throw.
                StringBuilder builder = new StringBuilder();
                for (Map item : selectedSupplies) {
                  builder.append(item.get("favorites_id"));
                  builder.append(",");
                }

                builder.deleteCharAt(builder.length() - 1);

                // Action type 1 sends the reply to onResult's delete branch, which resets the
                // count and reloads.
                request(ApiUrls.buildUrl("delUserPostFavorites"),
                    new ParamMap(new String[] { "user_token", "favorites_id_str" },
                        new String[] { getUserToken(), DataUtil.toStr(builder) }), 1);

                // The selection is cleared as soon as the request is sent, without waiting for the
                // reply.
                selectedSupplies.clear();
              } else {
                StringBuilder builder = new StringBuilder();
                for (Map item : selectedDemands) {
                  builder.append(item.get("favorites_id"));
                  builder.append(",");
                }

                // Same trailing-comma removal as the supply branch, with the same need for a
                // non-empty selectedDemands.
                builder.deleteCharAt(builder.length() - 1);

                request(ApiUrls.buildUrl("delUserPostFavorites"),
                    new ParamMap(new String[] { "user_token", "favorites_id_str" },
                        new String[] { getUserToken(), DataUtil.toStr(builder) }), 1);

                selectedDemands.clear();
              }
            }
          }
        });
        break;
      case 3:
        // For the nothing-selected notice, the positive button only dismisses the dialog.
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
          @Override public void onButtonClick(View v, Object object, int position) {
            if (v.getId() == R.id.btn_positive) {
              if (currentType == TYPE_SUPPLY) {

                dialog.dismiss();
              } else {

                dialog.dismiss();
              }
            }
          }
        });
        break;
      default:
        return null;
    }
    return dialog;
  }

  /**
   * Replaces the empty layout with a message and a button. The button calls
   * AppManager.finishActivities with MainActivity and then calls selectTab(0) on the MainActivity
   * instance that AppManager returns.
   */
  @Override public void showEmptyView() {
    setEmptyLayout(R.layout.lay_empty_view);

    initEmptyView();
    View emptyView = getEmptyView();

    ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_cry);
    setViewText(emptyView.findViewById(R.id.tv_empty), "您还没有收藏东西呢～");
    setViewVisibility(emptyView.findViewById(R.id.btn_empty), View.VISIBLE);
    setViewText(emptyView.findViewById(R.id.btn_empty), "去首页逛逛～");
    setOnClickListeners(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppManager.getInstance().finishActivities(new Class[] { MainActivity.class });
        ((MainActivity) AppManager.getInstance().getActivity(MainActivity.class)).selectTab(0);
      }
    }, new View[] { findView(R.id.btn_empty) });
  }

  /**
   * Rows marked is_del 1 only show a toast. Other rows open OwnActivity hosting GoodsDetailFrag,
   * passing the post id, the tab type and the favorites id.
   */
  public void onItemClick(Map<String, Object> itemObject, View view, int position, long id, int viewId) {
    if(DataUtil.toInt(itemObject.get("is_del")) == 1){
      showToast("已删除");
      return;
    }
      // s_type uses the same tab mapping as loadData: "1" for supply, "2" for demand.
      launchActivity(OwnActivity.class,
          new String[] { "what_ultimate_key", "ultimate_jump_class", "s_post_id", "s_type",
              "s_favorites_id", },
          new Object[] { "key_ultimate_frag_jump", GoodsDetailFrag.class, itemObject.get("post_id"),
                currentType == TYPE_SUPPLY ? "1" : "2", itemObject.get("favorites_id"),
          }, false);
    }


  /**
   * Ignores the counts it receives and calls loadData, which takes the page number from the
   * presenter.
   */
  @Override public void loadMore(int itemsCount, int maxLastVisiblePosition) {

    loadData();
  }

  @Override public void onRefresh() {
    // Pull-to-refresh resets the presenter's paging instead of calling loadData directly.
    presenter.reset(this);
  }

}

/*
 * Shows the user's own published transport listings in a pull-to-refresh list. Each row offers
 * delete, edit, share and a detail view. A menu item toggles an edit mode, which adds check boxes
 * and a bottom bar for selecting and deleting several rows. Three fields carry the state: `eD` for
 * edit mode, `selectedItems` for the selection and `selectedCountText` for the toolbar count.
 * `loadData` fetches the list tagged 1. Single deletes are tagged 2 and bulk deletes are untagged,
 * and `onResult` reconciles the selection after each. Sharing goes through
 * `StoragePermissionHelper2`, which calls `shareTransport` once storage permission is held.
 */
package com.zenlelix.supplychain.ui.own;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.share.ShareHelper;
import com.quavitec.util.DataUtil;
import com.quavitec.util.DateUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.logistics.LogisticsDetailFrag;
import com.zenlelix.supplychain.ui.logistics.LogisticsReleaseFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MyLogisticsFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object
        >> implements View.OnClickListener, ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String,
        Object>> {
    /**
     * Holds the same map instances the adapter shows. `contains` and `remove` use `Map.equals`, so
     * two rows with identical contents count as one selection.
     */
    List<Map<String, Object>> selectedItems = new ArrayList<>();
    /**
     * String form of `selectedItems.size()`, kept in step after each change and shown as "已选(n)"
     * in the toolbar while edit mode is on.
     */
    private String selectedCountText = "0";
    /**
     * Edit-mode flag. When true, rows show check icons and the `lin_own_logistics_edit` bar is
     * visible.
     */
    private boolean eD;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_own_logistics;
    }

    @Override
    protected void initView() {
        setContentBackground(getResColor(R.color.color_eeeeee));
    }

    @Override
    public void initTitle() {
        setBarTitle("我的物流");
    }

    @Override
    protected void initData(Bundle saveState) {
        super.initData(saveState);
        setRefreshListener(this);
        setItemBinder(this);
        setOnClickListenerByIds(this, R.id.lin_own_logistics_selected_history, R.id.lin_own_logistics_delete_history);
        addItemDecoration(new DividerDecoration(getContext(), 1, 16, getResColor(R.color.color_eeeeee)));
    }

    @Override
    protected boolean onBackHandled() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 added at index 0; `onResult` reaches it through `getMenu().getItem(0)` to show
        // or hide it.
        menu.add(0, 1, 0, "编辑").setIcon(R.drawable.ic_own_foot_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            default:
                // Edit mode can only be entered while the adapter has rows. Leaving edit mode does
                // not clear `selectedItems`, so earlier picks remain when it is re-entered.
                if (getAdapter().getData().size() > 0) {
                    eD = !eD;
                    item.setTitle(eD ? "取消" : "编辑");
                    if (eD)
                        item.setIcon(null);
                    else
                        item.setIcon(R.drawable.ic_own_foot_edit);
                    findView(R.id.lin_own_logistics_edit).setVisibility(eD ? View.VISIBLE : View.GONE);
                    // Rebinding every row is what shows or hides the check icons, since
                    // `onBindItem` reads `eD`.
                    getAdapter().notifyDataSetChanged();
                    getToolbar().setTitle(eD ? "已选(" + selectedCountText + ")" : "我的物流");
                } else
                    showToast("没有可编辑的数据");
                return true;
        }
    }

    @Override
    public void loadData() {
        // `page` and `qty` are sent empty; the reply arrives in `onResult` with tag 1.
        request(ApiUrls.buildUrl("userTransportList"), new ParamMap(new String[]{"user_token",
                "page", "qty"}, new String[]{getUserToken(), "", ""}), 1);
    }

    @Override
    protected void onBindItem(final Map<String, Object> item, RecyclerViewHolder holder, int type) {
        // Computed once per bind and captured by the share listener, so the share text reflects
        // the row as bound.
        final String validStartDate, validEndDate, weight;

        holder.setText(R.id.tv_logistics_time_set_off, DateUtil.format(DataUtil.toLong(item.get
                ("transport_valid_start_time")), "yyyy-MM-dd"));
        holder.setText(R.id.tv_start, item.get("transport_start_region_value"));
        holder.setText(R.id.tv_end, item.get("transport_end_region_value"));

        // Region values are split on spaces and only the first part goes into the share title,
        // e.g. "A B" gives "A". An empty value splits to a single empty string, so index 0 always
        // exists.
        final String[] startParts = DataUtil.toStr(item.get("transport_start_region_value")).split(" ");
        final String[] endParts = DataUtil.toStr(item.get("transport_end_region_value")).split(" ");

        holder.setText(R.id.tv_phone_num, DataUtil.toStr(item.get("company_contacts_phone")));
        holder.setText(R.id.tv_type, item.get("models_name"));
        holder.setOnClickListener(R.id.lin_own_logistic_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag reaches onCreateDialog type 2, which casts it to String. A non-String id
                // there would throw ClassCastException.
                showDialog(2, null, item.get("transport_id"));
            }
        });
        holder.setOnClickListener(R.id.lin_own_logistic_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is serialized to JSON and passed as `s_data`, so the release
                // screen opens pre-filled for editing.
                addFragment(new LogisticsReleaseFrag().withArguments(new String[]{"s_data"}, new Object[]{new JSONObject
                        (item).toString()}), true);
            }
        });

        validStartDate = DateUtil.format(DataUtil.toLong(item.get("transport_valid_start_time")), "yyyy年MM月dd日");
        validEndDate = DateUtil.format(DataUtil.toLong(item.get("transport_valid_end_time")), "yyyy年MM月dd日");
        weight = DataUtil.toStr(item.get("transport_weight"));
        holder.setOnClickListener(R.id.lin_own_logistic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> showData = new HashMap<>();

                // The share link is `ApiUrls.baseUrl` followed by the transport detail path and
                // this row's `transport_id`.
                showData.put("show_html", String.format("%s%s", ApiUrls.baseUrl,
                        "/mobile/transport/detail?transport_id=" + DataUtil.toStr(item.get("transport_id"))));
                // Title form: "急需" + start part + "-" + end part + `models_name` + "一部-示例平台".
                showData.put("show_name", "急需" + startParts[0] + "-" + endParts[0] + DataUtil.toStr(item
                        .get("models_name")) + "一部-示例平台");
                showData.put("show_description", "时间" + validStartDate + "-" + validEndDate + ",货物重量:" +
                        weight + "吨。");
                // The helper shares immediately if storage permission is already held; otherwise
                // it stores the data and asks for permission first.
                StoragePermissionHelper2.shareWithPermission(MyLogisticsFrag.this, showData);
            }
        });

        // The check icon reflects membership in `selectedItems` at bind time. The tap handler
        // below then updates the icon in place, without a full rebind.
        if (eD) {
            holder.setVisibility(R.id.iv_own_logistics_check, View.VISIBLE);
            holder.setImageResource(R.id.iv_own_logistics_check, selectedItems.contains(item) ? R.drawable.ic_btn_selected : R.drawable
                    .ic_btn_normal);
            holder.setOnClickListener(R.id.iv_own_logistics_check, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedItems.contains(item)) {
                        holder.setImageResource(R.id.iv_own_logistics_check, R.drawable.ic_btn_normal);
                        selectedItems.remove(item);
                        selectedCountText = DataUtil.toStr(selectedItems.size());
                        getToolbar().setTitle("已选(" + selectedCountText + ")");
                    } else {
                        holder.setImageResource(R.id.iv_own_logistics_check, R.drawable.ic_btn_selected);
                        selectedItems.add(item);
                        selectedCountText = DataUtil.toStr(selectedItems.size());
                        getToolbar().setTitle("已选(" + selectedCountText + ")");
                    }

                    // The select-all icon is set by comparing counts, e.g. 3 rows with 3 selected
                    // shows it checked, and 3 rows with 2 selected shows it unchecked.
                    if (getAdapter().getData().size() == selectedItems.size())
                        ImageLoader2.getInstance().load(Integer.valueOf(R.drawable.ic_btn_selected), findView(R.id.iv_own_logistics_select), ImageLoader2.ImageSource.DRAWABLE);
                    else
                        ImageLoader2.getInstance().load(Integer.valueOf(R.drawable.ic_btn_normal), findView(R.id.iv_own_logistics_select), ImageLoader2.ImageSource.DRAWABLE);
                }
            });

        } else
            holder.setVisibility(R.id.iv_own_logistics_check, View.GONE);
    }

    @Override
    public void onItemClick(Map<String, Object> item, View view, int adapterPosition,
                            long itemId, int type) {
        // Opens the detail screen inside `OwnActivity`, passing `LogisticsDetailFrag` as the jump
        // target together with the id and company name.
        launchActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_transport_id",
                "s_company_name"}, new Object[]{"key_ultimate_frag_jump", LogisticsDetailFrag.class,
                item.get("transport_id"), item.get("company_name")}, false);
    }

    @Override
    public int getItemType(int viewType) {
        return R.layout.lay_own_my_logistics;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void showFailure(String result, int e, Object... params) {
        super.showFailure(result, e, params);
    }

    @Override
    public void onResult(String result, int e, Object... params) {
        switch (e) {
            case 1:
                // The list is read from the `result` field of the JSON reply and cast unchecked to
                // a list of maps.
                List<Map<String, Object>> datas = (List<Map<String, Object>>) (JsonUtil.toMap(result).get("result"));

                if (!EmptyCheck.isEmpty(datas)) {
                    // After a pull-to-refresh, stops the spinner and resets load-more before the
                    // new rows are set.
                    if (isRefreshing()) {
                        stopRefresh();
                        resetLoadMore();
                    }
                    setListData(datas, true);
                    getToolbar().getMenu().getItem(0).setVisible(true);
                } else {
                    if (isRefreshing()) {
                        stopRefresh();
                        resetLoadMore();
                    }
                    // An empty result forces edit mode off and restores the menu item, bar and
                    // title. The menu item is then hidden, so editing cannot start on an empty
                    // list. `selectedItems` is left as is.
                    eD = false;
                    MenuItem menuItem = getToolbar().getMenu().getItem(0);
                    menuItem.setTitle("编辑");
                    menuItem.setIcon(R.drawable.ic_own_foot_edit);
                    setViewVisibility(R.id.lin_own_logistics_edit, View.GONE);
                    getToolbar().setTitle("我的物流");
                    menuItem.setVisible(false);
                    getAdapter().clear();
                }
                break;
            // Reply to a single-row delete. `params[0]` is the id passed as the extra argument to
            // `request` in dialog type 2.
            case 2:
                showToast(DataUtil.toStr(JsonUtil.toMap(result).get("msg")));
                reloadList();
                // Iterates backwards so that `remove(i)` does not shift items that are still to be
                // checked.
                for (int i = selectedItems.size() - 1; i >= 0; i--)
                    if (DataUtil.toStr(selectedItems.get(i).get("transport_id")).equals(params[0]))
                        selectedItems.remove(i);
                selectedCountText = DataUtil.toStr(selectedItems.size());
                // The title shows the count only while edit mode is on.
                if (eD)
                    getToolbar().setTitle("已选(" + selectedCountText + ")");
                break;
            default:
                // Handles any other reply tag, including the untagged bulk delete. The count is
                // reset to "0" because the dialog has already emptied `selectedItems`.
                showToast(DataUtil.toStr(JsonUtil.toMap(result).get("msg")));
                reloadList();
                selectedCountText = "0";
                getToolbar().setTitle("已选(" + selectedCountText + ")");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_own_logistics_delete_history:
                //执行删除操作
                if (!EmptyCheck.isEmpty(selectedItems)) {
                    showDialog(1);
                } else {
                    showDialog(3);
                }
                break;
            case R.id.lin_own_logistics_selected_history:
                List<Map<String, Object>> datas = getAdapter().getData();
                // Works as a toggle: if every row is already selected the selection is cleared,
                // otherwise each missing row is added.
                if (selectedItems.size() == datas.size()) {
                    selectedItems.clear();
                    ImageLoader2.getInstance().load(Integer.valueOf(R.drawable.ic_btn_normal), findView(R.id.iv_own_logistics_select), ImageLoader2.ImageSource.DRAWABLE);
                    selectedCountText = DataUtil.toStr(selectedItems.size());
                    getToolbar().setTitle("已选(" + selectedCountText + ")");
                } else {
                    for (Map<String, Object> item : datas)
                        if (!selectedItems.contains(item))
                            selectedItems.add(item);

                    ImageLoader2.getInstance().load(Integer.valueOf(R.drawable.ic_btn_selected), findView(R.id.iv_own_logistics_select), ImageLoader2.ImageSource.DRAWABLE);
                    selectedCountText = DataUtil.toStr(selectedItems.size());
                    getToolbar().setTitle("已选(" + selectedCountText + ")");
                }
                // Rebinds the rows so each check icon matches the new selection.
                getAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int type, Bundle bundle, Object tag) {
        // A new dialog is built per call. Type 3 gets the "nothing selected" message, and every
        // other type gets the delete confirmation.
        final CommonDialog dialog = new CommonDialog(getContext());

        if (type == 3) {
            dialog.setMessage("您还没有选择要删除的信息");
        } else {
            dialog.setMessage("确认删除物流信息?");
        }
        dialog.setNegativeColor(getResColor(R.color.color_666666));
        dialog.setPositiveColor(getResColor(R.color.color_fa5757));
        switch (type) {
            case 1:
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object tag, int position) {
                        if (v.getId() == R.id.btn_positive) {
                            // Joins the selected ids with commas and drops the trailing one, e.g.
                            // ids 5 and 9 give "5,9," and then "5,9". This needs at least one
                            // selection, which `onClick` checks before showing dialog 1.
                            StringBuilder transportIds = new StringBuilder();

                            for (Map<String, Object> item : selectedItems)
                                transportIds.append(item.get("transport_id")).append(",");
                            transportIds.deleteCharAt(transportIds.length() - 1);

                            // Sent with no message type, unlike the single delete, which is tagged
                            // 2.
                            request(ApiUrls.buildUrl("delTransport"), new ParamMap(new String[]{"user_token",
                                    "transport_id[]"}, new String[]{getUserToken(), DataUtil.toStr(transportIds)}));
                            // The selection is emptied as soon as the user confirms, before the
                            // server replies.
                            selectedItems.clear();
                        }
                    }
                });
                break;
            case 2:
                final String transportId = (String) tag;

                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object tag, int position) {
                        if (v.getId() == R.id.btn_positive) {
                            // Tag 2, with the id as an extra parameter, lets `onResult` drop this
                            // row from `selectedItems`.
                            request(ApiUrls.buildUrl("delTransport"), new ParamMap(new String[]{"user_token",
                                    "transport_id[]"}, new String[]{getUserToken(), transportId}), 2, transportId);
                        }
                    }
                });
                break;
            case 3:
                dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object tag, int position) {
                        // Type 3 is informational only; its positive button just closes the
                        // dialog.
                        if (v.getId() == R.id.btn_positive)
                            dialog.dismiss();
                    }
                });
                break;
            default:
                // Any type other than 1, 2 or 3 produces no dialog.
                return null;
        }
        return dialog;
    }

    @Override
    public void showEmptyView() {
        View emptyView;

        // Builds the empty state: a crying icon, a prompt, and a visible button that opens the
        // release screen in `OwnActivity`.
        setEmptyLayout(R.layout.lay_empty_view);
        initEmptyView();
        emptyView = getEmptyView();
        ((ImageView) (emptyView.findViewById(R.id.iv_empty))).setImageResource(R.drawable.ic_cry);
        setViewText(emptyView.findViewById(R.id.tv_empty), "您还没有发布物流呢～");
        setViewVisibility(emptyView.findViewById(R.id.btn_empty), View.VISIBLE);
        setViewText(emptyView.findViewById(R.id.btn_empty), "去发布～");
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", LogisticsReleaseFrag.class}, false);
            }
        }, findView(R.id.btn_empty));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] strings, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,strings,grantResults);
        // Forwards the result to the helper, which only acts on request code 7.
        StoragePermissionHelper2.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Shares the same link, title, description and logo to QQ, Qzone, WeChat and WeChat Moments.
     * The helper calls this directly once permission is held or granted.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void shareTransport(Map<String, Object> showData) {
        ShareHelper.share(getActivity(),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QQ, DataUtil.toStr(showData.get("show_html")),
                        DataUtil.toStr(showData.get("show_name")),
                        DataUtil.toStr(showData.get("show_description")), R.drawable.ic_logo),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.QZONE, DataUtil.toStr(showData.get("show_html"))
                        , DataUtil.toStr(showData.get("show_name")),
                        DataUtil.toStr(showData.get("show_description")), R.drawable.ic_logo),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT, DataUtil.toStr(showData.get("show_html")
                ), DataUtil.toStr(showData.get("show_name")),
                        DataUtil.toStr(showData.get("show_description")), R.drawable.ic_logo),
                new ShareHelper.ShareItem(ShareHelper.SharePlatform.WECHAT_MOMENTS, DataUtil.toStr(showData.get
                        ("show_html")), DataUtil.toStr(showData.get("show_name")),
                        DataUtil.toStr(showData.get("show_description")), R.drawable.ic_logo));
    }

    /**
     * Called by the helper when permission is denied but may still be asked again.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageDeniedMessage() {
        showToast(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    /**
     * Called by the helper when the system will no longer show the permission prompt.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageNeverAskMessage() {
        showToast(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage event) {
        super.onReceivedEventMessageWithMain(event);
        // Flag 800006 triggers a full reload of the list.
        if (event.getFlag() == 800006) {
            loadData();
        }
    }
}

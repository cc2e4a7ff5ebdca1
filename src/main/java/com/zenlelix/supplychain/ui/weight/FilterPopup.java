/*
 * A side panel for picking a goods class and a region, which hands both choices to a listener on
 * confirm. Regions are picked as a chain: top-level area, then city, then child region, each
 * loaded with a "region" request whose region_top_id is the parent's id. Classes come from a
 * "class" request for the first and second levels, and a further request loads the third level for
 * a picked second-level class. Every request reports back to this popup, and onResponse tells them
 * apart by request code (1 to 5). The clicks and responses write classId and regionId, which
 * confirm sends on.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavitec.bzframeworkcomponent.listview.adapter.CommonViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.GroupedListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkcomponent.popup.BasePopupWindow;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.common.EmptyCheck;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.ResponseCallback;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.utils.ScreenUtils;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPopup extends BasePopupWindow implements View.OnClickListener, ResponseCallback {
    /*一级目录*/
    private ClassGroupAdapter groupAdapter;
    /*推荐产地*/
    private RecommendAdapter recommendAdapter;

    private RecyclerView areaRecycler;
    private AreaAdapter areaAdapter;

    private RecyclerView cityRecycler;
    private CityAdapter cityAdapter;

    private RecyclerView childRecycler;
    private ChildAdapter childAdapter;

    private TextView cityNameView;
    private TextView childNameView;
    private SelectedAreaAdapter selectedAdapter;

    /**
     * The last city tapped, kept so the response to request code 3 can fall back to the city
     * itself when it has no child regions.
     */
    private Map<String, Object> selectedCity;

    /**
     * Sent as region_top_id to load the cities of this area (request code 2).
     */
    private String areaId;
    /**
     * Sent as region_top_id to load the child regions of this city (request code 3).
     */
    private String cityId;

    private String cityName;

    private ThirdClassAdapter thirdAdapter;

    /**
     * The level-2 classes with state "1" from the latest non-empty response to request code 5.
     */
    private List<Map<String, Object>> thirdClasses;

    /**
     * The only two values sent on confirm; both are null until something is picked and again after
     * a refresh.
     */
    private Object classId, regionId;

    private OnConfirmListener confirmListener;

    public FilterPopup(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

    }

    /**
     * The last child-region list received for request code 3, which may be empty.
     */
    private List<Map<String, Object>> childRegions;

    @Override
    protected void setUp() {
        // All views are built here, so the fields below stay null until setUp has run.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.lay_popup_filter, null);
        setContentView(content);
        // The panel is as wide as the screen minus 120 auto-scaled units and as tall as its
        // parent, and it slides in from the right.
        setWidth(ScreenUtils.getScreenWidth() - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(120));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.TransRightAnim);

        cityNameView = findView(R.id.tv_popup_filter_city_name);
        childNameView = findView(R.id.tv_popup_filter_child_name);

        ExpandableListView expandableList = findView(R.id.elv_goods);
        // Starts with empty groups and children; the response to request code 4 fills both.
        groupAdapter = new ClassGroupAdapter(getContext(), new ArrayList<Map<String, Object>>(), new HashMap<Integer, List<Map<String, Object>>>(), R.layout.lay_popup_group_goods, R.layout.lay_popup_child_item);
        expandableList.setAdapter(groupAdapter);
        /*去掉expandlistview自带箭头*/
        expandableList.setGroupIndicator(null);

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Accordion behaviour: a tap on an open group closes it, and a tap on a closed
                // group opens it and closes every other group.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                        if (i == groupPosition) {
                            parent.expandGroup(i, true);
                        } else {
                            parent.collapseGroup(i);
                        }
                    }
                }

                if (thirdAdapter != null) thirdAdapter.reset();
                // Returning true stops the list from toggling the group itself, which would undo
                // the expand or collapse done above.
                return true;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child rows hold their own grids that handle taps, so clicks on the row itself
                // are consumed and ignored.
                return true;
            }
        });

        GridView recommendGrid = findView(R.id.gv_recommend_area);
        recommendAdapter = new RecommendAdapter(getContext());
        recommendGrid.setAdapter(recommendAdapter);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A recommended region replaces the whole selected list with that single item.
                findView(R.id.gv_address).setVisibility(View.VISIBLE);
                Map<String, Object> selected = (Map<String, Object>) parent.getItemAtPosition(position);
                List<Map<String, Object>> items = new ArrayList<>();
                items.add(selected);
                selectedAdapter.setData(items, true);
            }
        });

        areaRecycler = findView(R.id.gv_area);
        areaAdapter = new AreaAdapter(getContext());
        areaRecycler.setAdapter(areaAdapter);
        areaRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        areaAdapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<Map<String, Object>>() {
            /**
             * @param item          列表元素
             * @param view          单元View
             * @param position      位置
             * @param id            id
             */
            @Override
            public void onItemClick(Map<String, Object> item, View view, int position, long id, int viewCategory) {
                // Picking an area shows the city row, hides any child row left from an earlier
                // pick, and clears the city highlight before the new cities arrive.
                findView(R.id.lin_popup_filter_city).setVisibility(View.VISIBLE);
                findView(R.id.lin_popup_filter_child).setVisibility(View.GONE);
                // The cast expects region_id to arrive as a string.
                areaId = (String) item.get("region_id");
                cityNameView.setText((CharSequence) item.get("region_name"));
                areaAdapter.selectPosition(position);
                cityAdapter.selectPosition(-1);
                // The response comes back to onResponse as request code 2.
                RequestBuilder.create(FilterPopup.this, FilterPopup.this)
                        .send(ApiUrls.buildUrl("region"), new ParamMap(new String[]{"region_top_id"}, new String[]{areaId}), 2);
            }
        });

        cityRecycler = findView(R.id.gv_city);
        cityAdapter = new CityAdapter(getContext());
        cityRecycler.setAdapter(cityAdapter);
        cityRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        cityAdapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<Map<String, Object>>() {
            @Override
            public void onItemClick(Map<String, Object> item, View view, int position, long id, int viewCategory) {
                findView(R.id.lin_popup_filter_child).setVisibility(View.VISIBLE);
                // The city is stored first so that an empty child list for request code 3 can
                // select it instead.
                selectedCity = item;
                cityId = (String) item.get("region_id");
                // cityName is set as a side effect of filling the child row's title.
                childNameView.setText(cityName = (String) item.get("region_name"));
                cityAdapter.selectPosition(position);
                childAdapter.selectPosition(-1);
                // The response comes back to onResponse as request code 3.
                RequestBuilder.create(FilterPopup.this, FilterPopup.this)
                        .send(ApiUrls.buildUrl("region"), new ParamMap(new String[]{"region_top_id"}, new String[]{cityId}), 3);
            }
        });

        childRecycler = findView(R.id.gv_child);
        childAdapter = new ChildAdapter(getContext());
        childRecycler.setAdapter(childAdapter);
        childRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // This path and the city fallback in code 3 set regionId. The recommend grid changes the
        // shown selection but leaves regionId as it was.
        childAdapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<Map<String, Object>>() {
            @Override
            public void onItemClick(Map<String, Object> item, View view, int position, long id, int viewCategory) {
                // A child region replaces the selected list with itself and becomes the region
                // sent on confirm.
                findView(R.id.gv_address).setVisibility(View.VISIBLE);
                List<Map<String, Object>> items = new ArrayList<>();
                items.add(item);
                childAdapter.selectPosition(position);
                selectedAdapter.setData(items, true);
                regionId = item.get("region_id");
            }
        });

        GridView selectedAddressGrid = findView(R.id.gv_address);
        selectedAdapter = new SelectedAreaAdapter(getContext());
        selectedAddressGrid.setAdapter(selectedAdapter);

        // These six ids are routed to onClick.
        setOnClickListeners(this, R.id.tv_area_bottom, R.id.tv_area_top, R.id.tv_recommend_area_bottom,
                R.id.tv_recommend_area_top, R.id.tv_popup_refresh, R.id.tv_popup_confirm);
    }

    public void show(View anchor) {
        // Both lists are requested again on every show, before the panel appears.
        loadData();
        setBackgroundAlpha(0.3);
        showAtLocation(anchor, Gravity.RIGHT, 0, 0);
    }

    /**
     * Both requests report to this popup's onResponse, which tells them apart by request code. The
     * null params fetch the top-level regions.
     */
    private void loadData() {
        RequestBuilder.create(this, this)
                .send(ApiUrls.buildUrl("region"), null, 1);
        RequestBuilder.create(this, this)
                .send(ApiUrls.buildUrl("class"), new ParamMap(new String[]{"class_id"}, new String[]{"0"}), 4);
    }

    @Override
    public void onClick(View v) {
        // The bottom/top id pairs act as expand and collapse arrows for the area grid and the
        // recommend grid; exactly one of each pair is visible.
        switch (v.getId()) {
            case R.id.tv_area_bottom:
                findView(R.id.tv_area_bottom).setVisibility(View.GONE);
                findView(R.id.tv_area_top).setVisibility(View.VISIBLE);
                findView(R.id.gv_area).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_area_top:
                findView(R.id.tv_area_bottom).setVisibility(View.VISIBLE);
                findView(R.id.tv_area_top).setVisibility(View.GONE);
                findView(R.id.gv_area).setVisibility(View.GONE);
                // Collapsing the area grid also hides the city and child rows that depend on it.
                findView(R.id.lin_popup_filter_city).setVisibility(View.GONE);
                findView(R.id.lin_popup_filter_child).setVisibility(View.GONE);
                break;
            case R.id.tv_recommend_area_bottom:
                findView(R.id.tv_recommend_area_bottom).setVisibility(View.GONE);
                findView(R.id.tv_recommend_area_top).setVisibility(View.VISIBLE);
                findView(R.id.gv_recommend_area).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_recommend_area_top:
                findView(R.id.tv_recommend_area_bottom).setVisibility(View.VISIBLE);
                findView(R.id.tv_recommend_area_top).setVisibility(View.GONE);
                findView(R.id.gv_recommend_area).setVisibility(View.GONE);
                break; case R.id.tv_popup_refresh:
                classId = null;
                regionId = null;
                selectedAdapter.clear();
                findView(R.id.gv_address).setVisibility(View.GONE);
                areaAdapter.selectPosition(-1);
                cityAdapter.selectPosition(-1);
                findView(R.id.tv_area_bottom).setVisibility(View.VISIBLE);
                findView(R.id.tv_area_top).setVisibility(View.GONE);
                findView(R.id.gv_area).setVisibility(View.GONE);
                findView(R.id.lin_popup_filter_city).setVisibility(View.GONE);
                findView(R.id.lin_popup_filter_child).setVisibility(View.GONE);
                ExpandableListView expandableList = findView(R.id.elv_goods);
                for (int i = 0 ; i < groupAdapter.getGroupCount() ; i++){
                    // Collapsing each group also drops its picked second-level class in
                    // ClassGroupAdapter.onGroupCollapsed, so the third-level section is hidden on
                    // the next bind.
                    expandableList.collapseGroup(i);
                }
                break;
            case R.id.tv_popup_confirm:
                // Without a listener, confirm does nothing and the panel stays open.
                if (confirmListener != null) {
                    // The map always holds both keys; either value may be null when nothing was
                    // picked.
                    Map<String, Object> params = new HashMap<>();
                    params.put("class_id", classId);
                    params.put("region_id", regionId);
                    confirmListener.onConfirm(params);
                    dismiss();
                }
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(String response, int requestCode, ParamMap paramMap, Object... objs) {
        // Used only by request code 4, as the group index that keys each group's children.
        int index = 0;
        switch (requestCode) {
            case 1:
                Map<String, Object> map = JsonUtil.toMap(response);
                // Region lists arrive under "msg"; an empty or missing list leaves the area grid
                // as it was.
                List<Map<String, Object>> result = (List<Map<String, Object>>) map.get("msg");
                if (!EmptyCheck.isEmptyList(result)) {
                // More than 12 items, that is more than four full rows of the three-column grid,
                // fixes the grid height at 360 so the rest scrolls; shorter lists keep the current
                // height.
                if (result.size() > 12) {
                ViewGroup.LayoutParams lp = areaRecycler.getLayoutParams();
                lp.height = 360;
                    areaRecycler.setLayoutParams(lp);
                    }
                    areaAdapter.setData(result, true);
                }
                break;
            case 2:
                map = JsonUtil.toMap(response);
                result = (List<Map<String, Object>>) map.get("msg");
                if (!EmptyCheck.isEmptyList(result)) {
                    if (result.size() > 12) {
                        ViewGroup.LayoutParams lp = cityRecycler.getLayoutParams();
                        lp.height = 360;
                        cityRecycler.setLayoutParams(lp);
                    }
                    cityAdapter.setData(result, true);
                }
                break;
            case 3:
                map = JsonUtil.toMap(response);
                childRegions = (List<Map<String, Object>>) map.get("msg");
                // A city with child regions shows them; a city without any becomes the selection
                // itself.
                if (!EmptyCheck.isEmptyList(childRegions)) {
                    if (childRegions.size() > 12) {
                        ViewGroup.LayoutParams lp = childRecycler.getLayoutParams();
                        lp.height = 360;
                        childRecycler.setLayoutParams(lp);
                    }
                    childAdapter.setData(childRegions, true);
                } else {
                    List<Map<String, Object>> items = new ArrayList<>();
                    items.add(selectedCity);
                    // With no child regions, the city's own id becomes the region sent on confirm.
                    regionId = selectedCity.get("region_id");
                    selectedAdapter.setData(items, true);
                    findView(R.id.lin_popup_filter_child).setVisibility(View.GONE);
                    findView(R.id.gv_address).setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                map = JsonUtil.toMap(response);
                // Class lists arrive under "result", unlike region lists.
                List<Map<String, Object>> classes = (List<Map<String, Object>>) map.get("result");
                /* 查询一级目录 */
                List<Map<String, Object>> firstClasses = new ArrayList<>();
                for (Map<String, Object> item : classes) {
                    // First-level groups are the items with class_level 0 and class_state "1".
                    if (DataUtil.asInt(item.get("class_level")) == 0 && item.get("class_state").equals("1"))
                        firstClasses.add(item);
                }

                Map<Integer, List<Map<String, Object>>> children = new HashMap<>();
                for (Map<String, Object> c : firstClasses) {
                    /* 查询二级目录 */
                    List<Map<String, Object>> secondClasses = new ArrayList<>();
                    for (Map<String, Object> item : classes) {
                        // A second-level class belongs to a group when its class_top_id equals the
                        // group's class_id by equals, so a string id never matches a numeric one.
                        if (DataUtil.asInt(item.get("class_level")) == 1 &&
                                item.get("class_top_id").equals(c.get("class_id")) &&
                                item.get("class_state").equals("1")) {
                            secondClasses.add(item);
                        }
                    }
                    // Each group gets a single child row whose "data" key holds all of its
                    // second-level classes; that row shows them as a grid. For example, groups
                    // with ids 10 and 20 give children 0 and 1, and a level-1 item whose
                    // class_top_id is 10 lands in child 0.
                    List<Map<String, Object>> itemList = new ArrayList<>();
                    Map<String, Object> item = new HashMap<>();
                    item.put("data", secondClasses);
                    itemList.add(item);
                    children.put(index, itemList);
                    index++;
                }
                groupAdapter.setData(firstClasses, children);
                break;
            case 5:
                map = JsonUtil.toMap(response);
                classes = (List<Map<String, Object>>) map.get("result");
                if (!EmptyCheck.isEmptyList(classes)) {
                    // Each non-empty response builds a new third-level adapter; an empty response
                    // leaves the previous one in place.
                    thirdAdapter = new ThirdClassAdapter(getContext());
                    thirdAdapter.setSelectedPosition(-1);
                    findView(R.id.tv_popup_third_class_name).setVisibility(View.VISIBLE);
                    findView(R.id.gv_popup_third_item).setVisibility(View.VISIBLE);

                    thirdClasses = new ArrayList<>();

                    for (Map<String, Object> item : classes) {
                        // Only level-2 classes with state "1" are kept.
                        if (DataUtil.asInt(item.get("class_level")) == 2 && item.get("class_state").equals("1"))
                            thirdClasses.add(item);
                    }
                    thirdAdapter.setData(thirdClasses, true);
                    // Rebinding the groups lets bindChildView attach the new third-level adapter
                    // to the group that has a second-level pick.
                    groupAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * A failed city or child request hides that row, so the previous pick's regions cannot be
     * picked under the new one. Other failures are ignored.
     */
    @Override
    public void onError(VolleyError error, int requestCode, ParamMap paramMap, Object... objs) {
        if (requestCode == 2)
            findView(R.id.lin_popup_filter_city).setVisibility(View.GONE);
        else if (requestCode == 3)
            findView(R.id.lin_popup_filter_child).setVisibility(View.GONE);
    }

    /**
     * Shows the picked region with a close icon; removing the last item clears the region sent on
     * confirm.
     */
    private class SelectedAreaAdapter extends SimpleListAdapter<Map<String, Object>> {
        public SelectedAreaAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_popup_text;
        }

        @Override
        protected void bindView(Map<String, Object> item, ListViewHolder holder, final int position, boolean isScrolling) {
            holder.setText(R.id.tv_area_item, item.get("region_name"));
            holder.getView(R.id.iv_close).setVisibility(View.VISIBLE);
            // The listener removes the row at the position it was bound with.
            holder.setOnClickListener(R.id.iv_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAdapter.remove(position);
                    // Once the list is empty, the selected-region grid is hidden and regionId is
                    // cleared.
                    if (selectedAdapter.getCount() == 0) {
                        FilterPopup.this.findView(R.id.gv_address).setVisibility(View.GONE);
                        regionId = null;
                    }
                }
            });

            if (selectedAdapter.getCount() == 0) {
                FilterPopup.this.findView(R.id.gv_address).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain text cells showing each recommended region's name.
     */
    private class RecommendAdapter extends SimpleListAdapter<Map<String, Object>> {
        public RecommendAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_popup_text;
        }

        @Override
        protected void bindView(Map<String, Object> item, ListViewHolder holder, int position, boolean isScrolling) {
            holder.setText(R.id.tv_area_item, item.get("region_name"));
        }
    }

    /**
     * A grid of region names where at most one cell is highlighted; selectedIndex -1 highlights
     * none.
     */
    private class AreaAdapter extends RecyclerBaseAdapter<Map<String, Object>> {
        private int selectedIndex = -1;

        public AreaAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemType(int viewCategory) {
            return R.layout.lay_popup_text;
        }

        @Override
        protected void onBindItem(Map<String, Object> item, RecyclerViewHolder holder, int position) {
            if (selectedIndex == position) {
                holder.setBackgroundResource(R.id.tv_area_item, R.drawable.d_shape_text_selected);
                holder.setTextColor(R.id.tv_area_item, Color.WHITE);
            } else {
                holder.setBackgroundResource(R.id.tv_area_item, R.drawable.d_shape_text);
                holder.setTextColor(R.id.tv_area_item, FilterPopup.this.getResources().getColor(R.color.color_333333));
            }
            holder.setText(R.id.tv_area_item, item.get("region_name"));
        }

        /**
         * Rebinds every cell so the old highlight is removed and the new one drawn.
         */
        public void selectPosition(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Behaves the same as AreaAdapter, with its own selection index for the city grid.
     */
    private class CityAdapter extends AreaAdapter {

        public CityAdapter(Context context) {
            super(context);
        }
    }

    /**
     * Behaves the same as AreaAdapter, with its own selection index for the child grid.
     */
    private class ChildAdapter extends AreaAdapter {

        public ChildAdapter(Context context) {
            super(context);
        }
    }

    /**
     * Binds first-level classes as groups and, for each group, one child row with a grid of
     * second-level classes plus an optional third-level section.
     */
    private class ClassGroupAdapter extends GroupedListAdapter<Map<String, Object>> {
        /**
         * Maps a group index to the second-level class picked in it; an entry exists only while
         * that group stays expanded.
         */
        private Map<Integer, Map> selectedChildren = new HashMap<>();
        private Map<Integer, Map> cachedItems = new HashMap<>();

        public ClassGroupAdapter(Context context, List<Map<String, Object>> groups, Map<Integer, List<Map<String, Object>>> children, int groupLayout, int childLayout) {
            super(context, groups, children, groupLayout, childLayout);
        }

        @Override
        protected void bindGroupView(final Map<String, Object> item, final CommonViewHolder holder, final int position, boolean isScrolling) {
            holder.setText(R.id.tv_group_goods, item.get("class_name"));
        }

        @Override
        protected void bindChildView(final Map<String, Object> item, final CommonViewHolder holder, final int groupPosition, int childPosition, boolean isScrolling) {
            // A new grid adapter is made on every bind, given the group's picked class so that
            // entry is highlighted.
            ClassItemAdapter adapter = new ClassItemAdapter(FilterPopup.this.getContext(), selectedChildren.get(groupPosition));
            adapter.setData((List<Map<String, Object>>) item.get("data"), true);
            ((GridView) holder.getView(R.id.gv_popup_child_item)).setAdapter(adapter);
            ((GridView) holder.getView(R.id.gv_popup_child_item)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Map<String, Object> sc = (Map<String, Object>) parent.getItemAtPosition(pos);
                    holder.setText(R.id.tv_popup_third_class_name, sc.get("class_name"));
                    // The pick is stored before the request, so the rebind after request code 5
                    // shows the third-level section for this group.
                    selectedChildren.put(groupPosition, sc);

                    RequestBuilder.create(FilterPopup.this, FilterPopup.this)
                            .send(ApiUrls.buildUrl("class"), new ParamMap(new String[]{"class_id"}, new String[]{DataUtil.asString(sc.get("class_id"))}), 5);

                }
            });

            // The third-level title and grid show only for a group with a stored second-level
            // pick.
            if (!selectedChildren.containsKey(groupPosition)) {
                holder.setVisibility(R.id.tv_popup_third_class_name, View.GONE);
                holder.setVisibility(R.id.gv_popup_third_item, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_popup_third_class_name, View.VISIBLE);
                holder.setVisibility(R.id.gv_popup_third_item, View.VISIBLE);
                holder.setText(R.id.tv_popup_third_class_name, selectedChildren.get(groupPosition).get("class_name"));
                ((GridView) holder.getView(R.id.gv_popup_third_item)).setAdapter(thirdAdapter);
                ((GridView) holder.getView(R.id.gv_popup_third_item)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                        // A third-level class is the only place that sets the class sent on
                        // confirm.
                        classId = item.get("class_id");
                        thirdAdapter.setSelectedPosition(position);
                    }
                });
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            // Collapsing a group forgets its second-level pick, so the third-level section is
            // hidden on the next bind.
            selectedChildren.remove(groupPosition);
        }
    }

    private class ClassItemAdapter extends SimpleListAdapter<Map<String, Object>> {
        private Map selectedItem;

        public ClassItemAdapter(Context context, Map selected) {
            super(context);
            this.selectedItem = selected;
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_popup_class_item;
        }

        @Override
        protected void bindView(final Map<String, Object> item, ListViewHolder holder, int position, boolean isScrolling) {
            holder.setText(R.id.tv_class_item, item.get("class_name"));
            // The highlight matches by class_name, so two classes with the same name are both
            // highlighted.
            if (!EmptyCheck.isEmptyMap(selectedItem) && selectedItem.get("class_name").equals(item.get("class_name"))) {
                holder.setBackgroundRes(R.id.tv_class_item, R.drawable.d_shape_text_selected);
                holder.setTextColor(R.id.tv_class_item, Color.WHITE);
            } else {
                holder.setBackgroundRes(R.id.tv_class_item, R.drawable.d_shape_text);
                holder.setTextColor(R.id.tv_class_item, FilterPopup.this.getResources().getColor(R.color.color_333333));
            }
        }
    }

    private class ThirdClassAdapter extends SimpleListAdapter<Map<String, Object>> {

        public ThirdClassAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_popup_class_item;
        }

        @Override
        protected void bindView(Map<String, Object> item, ListViewHolder holder, final int position, boolean isScrolling) {
            if (isScrolling) {
                holder.setBackgroundRes(R.id.tv_class_item, R.drawable.d_shape_text_selected);
                holder.setTextColor(R.id.tv_class_item, Color.WHITE);
            } else {
                holder.setBackgroundRes(R.id.tv_class_item, R.drawable.d_shape_text);
                holder.setTextColor(R.id.tv_class_item, FilterPopup.this.getResources().getColor(R.color.color_333333));
            }
            holder.setText(R.id.tv_class_item, item.get("class_name"));
        }
    }

    /**
     * Receives a map with the keys "class_id" and "region_id", either of which may be null.
     */
    public interface OnConfirmListener {
        void onConfirm(Map<String, Object> selected);
    }

    /**
     * Returns the popup so it can be chained after construction.
     */
    public FilterPopup setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }
}

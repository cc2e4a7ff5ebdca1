/*
 * Lets the user pick interest categories from a grid and saves the choice to preferences and to
 * the server. loadData requests the categories as request code 2. onResult fills the adapter, then
 * preselects each category whose class_id appears in the comma-separated s_class_id_str stored
 * under "app_info". Tapping a cell toggles its selection. The save menu item posts the selected
 * ids as one comma-joined string with request code 1. That string is kept in classIdStr and
 * written to preferences when the reply arrives, and the s_type argument then decides where to
 * navigate.
 */
package com.zenlelix.supplychain.ui.own;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavitec.util.AppManager;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.main.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InterestTagFragment extends BaseRequestFragment {

    /**
     * Created in initData and used by both onResult branches and by the menu handler, so those
     * paths assume initData has already run.
     */
    private TagAdapter tagAdapter;

    /**
     * The s_type argument. onResult compares it against "1" to choose between returning to
     * MainActivity and simply navigating back.
     */
    private String type;

    /**
     * The ids sent in the last save request. They are stored in preferences only once the server
     * replies.
     */
    private String classIdStr;

    @Override
    public void onResult(String result, int requestCode, Object... extras) {
        switch (requestCode) {
            case 1:
                logMessage(DataUtil.asString(JsonUtil.toMap(result).get("msg")));
                // Written on any code-1 reply, whatever its msg says, so the next visit preselects
                // these ids.
                writePreferences("app_info", new String[]{"s_class_id_str"}, new Object[]{classIdStr});
                // For type "1", every activity except MainActivity is finished and MainActivity is
                // switched to tab 0. Any other type just navigates back.
                if (type.equals("1")) {
                    AppManager.getInstance().finishAllExcept(MainActivity.class);
                    ((MainActivity)AppManager.getInstance().getActivity(MainActivity.class)).selectTab(0);
                } else {
                    navigateBack(true);
                }
                break;
            case 2:
                List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.toMap(result).get("result");
                tagAdapter.setData(list, true);
                // For example, a stored value "3,7" splits into ["3","7"], and the categories
                // whose class_id is 3 or 7 become selected in the loop below.
                String idStr = DataUtil.asString(readPreferences("app_info", new String[]{"s_class_id_str"}).
                        get("s_class_id_str"));
                final String[] split = idStr.split(",");
                for (int i = 0; i < list.size(); i++) {
                    // Ids are compared as strings after DataUtil.asString, so a numeric class_id
                    // matches its stored text form.
                    if (Arrays.asList(split).contains(
                            DataUtil.asString(list.get(i).get("class_id")))) {
                        tagAdapter.select(i);
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_regist_interest_tag;
    }

    @Override
    protected void initView() {
        setBarTitle("您感兴趣的品类");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        type = (String) readArguments(new String[]{"s_type"}).
                get("s_type");
        GridView gridView = findView(R.id.gv);
        gridView.setAdapter(tagAdapter = new TagAdapter(getContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles the cell: a selected position is deselected, any other is selected.
                // Several cells can be selected at once.
                if (tagAdapter.getSelectedPositions().contains(position)) {
                    tagAdapter.deselect(position);
                } else {
                    tagAdapter.select(position);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Asks for categories with class_id 0 and class_status 1. The reply is handled by case 2
        // of onResult.
        request(ApiUrls.buildUrl("oneClassAndClass"),
                new ParamMap(new String[]{"class_id", "class_status"},
                        new String[]{"0", "1"}),
                Integer.valueOf(2), new Object[0]);
    }

    private class TagAdapter extends SimpleListAdapter<Map<String, Object>> {

        protected TagAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int viewType) {
            return R.layout.lay_regist_interest_tag_grid_item;
        }

        @Override
        protected void bindView(Map<String, Object> map, ListViewHolder holder, int viewType, int position, boolean isSelected) {
            holder.loadImage(map.get("class_icon"), R.id.iv_item, ImageLoader2.ImageSource.HTTP);
            holder.setText(R.id.tv_item, map.get("class_name"));
            if (isSelected) {
                holder.setVisibility(R.id.iv_select, View.VISIBLE);
                ViewUtil.setBackgroundDrawables(holder.getView(R.id.rl_icon), null, null, null,
                        ViewUtil.createShape(Color.WHITE,8.0F, getResColor(R.color.color_24c360),4));
            } else {
                holder.setVisibility(R.id.iv_select, View.INVISIBLE);
                ViewUtil.setBackgroundDrawables(holder.getView(R.id.rl_icon), null, null, null,
                        ViewUtil.createShape(Color.WHITE,8.0F, getResColor(R.color.color_eeeeee),2));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added by title only, so it has no specific id. onOptionsItemSelected
        // therefore treats every item except home as this save action.
        menu.add("保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the home button counts as save. Home falls through to the
        // superclass.
        if (item.getItemId() != android.R.id.home){
            List<Integer> positions = tagAdapter.getSelectedPositions();
            if (!EmptyCheck.isEmpty(positions)) {
                // Only the first entry of getSelectedPositions is stored as the single s_class_id
                // and s_class_name.
                writePreferences("app_info", new String[]{"s_class_id",
                                "s_class_name"},
                        new Object[]{DataUtil.asString(((Map) tagAdapter.getItem(positions.get(0))).get("class_id")),
                        DataUtil.asString(((Map) tagAdapter.getItem(positions.get(0))).get("class_name"))});
                StringBuilder builder = new StringBuilder();
                // For example, ids 3 and 7 build "3,7,". deleteCharAt then drops the trailing
                // comma to give "3,7". The list is non-empty here, so there is always a comma to
                // remove.
                for (int i : positions) {
                    builder.append(DataUtil.asString(((Map) tagAdapter.getItem(i)).get("class_id")));
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                classIdStr = builder.toString();
                request(ApiUrls.buildUrl("userFollowClassSave"),
                        new ParamMap(new String[]{"user_token", "class_id_str"},
                                new String[]{getUserToken(), builder.toString()}),
                        Integer.valueOf(1), new Object[0]);
            } else {
                // Nothing is selected, so a prompt is shown and no request is sent.
                logMessage("请选择品类!");
            }
            // Returning true consumes the event for the save item.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

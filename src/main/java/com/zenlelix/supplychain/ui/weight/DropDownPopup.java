/*
 * A drop-down list popup that shows a list of maps by their "name" value and highlights the chosen
 * row. The caller fills it with setItems, marks a row with selectItem and handles taps through
 * setOnItemClickListener. The highlight state lives in the item maps themselves, as a "select"
 * flag that the inner adapter writes and then reads back when it binds each row.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkcomponent.popup.BasePopupWindow;
import com.quavitec.util.DataUtil;
import com.zenlelix.supplychain.ui.R;

import java.util.List;
import java.util.Map;

public class DropDownPopup extends BasePopupWindow {
    private ListView listView;
    private DropDownAdapter adapter;

    @Override
    protected void initViews() {
        listView = findView(R.id.list_view_drop_down_popup);
        adapter = new DropDownAdapter(getContext());
        listView.setAdapter(adapter);

    }

    @Override
    protected void setUp() {

    }

    public DropDownPopup(Context context) {
        // The popup is 220 wide with wrap-content height, and AutoUtils then rescales the inflated
        // content view.
        super(context, R.layout.lay_popup_drop_down, 220, ViewGroup.LayoutParams.WRAP_CONTENT);
        com.zhy.autolayout.utils.AutoUtils.auto(getContentView());
    }

    public void show(View anchor) {
        // Zero offsets place the popup directly under the anchor's bottom-left corner.
        showAsDropDown(anchor, 0, 0);
    }

    public void selectItem(int position) {
        // This only rewrites the "select" flags in the item maps; the new colours show when the
        // rows are next bound.
        adapter.selectPosition(position);
    }

    public DropDownPopup setItems(List<Map<String, Object>> items) {
        // The caller's maps are the ones selectPosition later writes "select" into.
        adapter.setData(items, true);
        return this;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private class DropDownAdapter extends SimpleListAdapter<Map<String, Object>> {
        public DropDownAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes(int position) {
            return R.layout.lay_simple_sp_textview;
        }

        @Override
        protected void bindView(Map<String, Object> item, ListViewHolder holder, int position, boolean isScrolling) {
            holder.setText(R.id.tv_sp, item.get("name"));
            // A row is drawn green only when its "select" flag reads "1"; any other value gets the
            // dark grey colour.
            if (DataUtil.asString(item.get("select")).equals("1")) {
                holder.setTextColor(R.id.tv_sp, ContextCompat.getColor(DropDownPopup.this.getContext(), R.color.color_24c360));
            } else {
                holder.setTextColor(R.id.tv_sp, ContextCompat.getColor(DropDownPopup.this.getContext(), R.color.color_333333));
            }
        }

        private void selectPosition(int position) {
            // Exactly one row gets "1" and every other row gets "0"; a position outside the list,
            // such as -1, leaves all rows at "0".
            for (int i = 0; i < getItems().size(); i++) {
                if (i == position) {
                    getItems().get(i).put("select", "1");
                } else {
                    getItems().get(i).put("select", "0");
                }
            }
        }
    }
}

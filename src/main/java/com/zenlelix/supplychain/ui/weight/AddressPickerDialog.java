/*
 * Shows a dialog for picking a region path of up to four levels, each level in its own
 * RecyclerView. The Builder collects the content layout, size ratios, gravity, title, top-level
 * items, pick mode and action-button visibility, and build() creates the dialog with a fixed
 * theme. onCreate sizes the window and calls setupViews, whose click handlers record the path in
 * selectedNames, selectedIndices, selectedText and selectedId and ask loadRegions for the clicked
 * region's children. onResponse then fills the list chosen by currentLevel, or hides the dialog
 * and reports the path through SelectionListener when the region has no children.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.ResponseCallback;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.adapter.AddressAdapter;
import com.zenlelix.supplychain.ui.home.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerDialog extends BaseDialog implements
        ResponseCallback {
    /**
     * Builder context, used to reach the window service for sizing and to create the four
     * adapters.
     */
    private Context context;
    /**
     * Level-1 list taken as the same list object Builder.setItems received; its items' select
     * flags are changed in place. It must be set before the dialog is shown, since setupViews
     * reads its size.
     */
    private List<AddressBean.MsgBean> topItems;
    //下级地址
    private List<AddressBean.MsgBean> level2Items;
    /**
     * Level-3 and level-4 lists are refilled in place by onResponse, so the adapters keep pointing
     * at the same list objects.
     */
    private List<AddressBean.MsgBean> level3Items;
    private List<AddressBean.MsgBean> level4Items;

    private View contentView;
    /**
     * Fractions of the display height and width; a heightRatio of 0 selects the default size in
     * onCreate, whatever widthRatio is.
     */
    private double heightRatio, widthRatio;
    /**
     * The constructor overwrites this initializer with Builder.gravity, which stays 0 unless
     * Builder.setGravity was called.
     */
    private int gravity = Gravity.CENTER;
    private String title;
    private boolean showActions;//显示确定和重置按钮
    /**
     * Any value other than 2 lets the path go on to levels 3 and 4; the Builder leaves it at 0.
     */
    private int pickMode;//为2时只显示1、2级

    //模块回调
    private SelectionListener listener;

    /**
     * Adapters and RecyclerViews exist only if setupViews found topItems non-empty; otherwise they
     * stay null.
     */
    private AddressAdapter level1Adapter, level2Adapter, level3Adapter, level4Adapter;
    private RecyclerView level1Recycler, level2Recycler, level3Recycler, level4Recycler;

    /**
     * selectedNames and selectedIndices run in step: entry i is the name and list position picked
     * at level i + 1. selectedText holds the same names joined by single spaces, e.g. "A B C".
     */
    private List<String> selectedNames;
    private List<Integer> selectedIndices;
    private StringBuilder selectedText;
    /**
     * Level of the last click that sent a request, so onResponse knows which list to fill: 0 fills
     * level 2, 1 fills level 3, 2 fills level 4. A level-4 click sends no request and does not set
     * it.
     */
    private int currentLevel;
    /**
     * Region id of the latest level-1 to level-3 pick; the confirm button and a childless response
     * report it, and reset sets it to "".
     */
    private String selectedId;

    /**
     * onSelected receives the dialog's own selectedNames list, which later clicks and a reset go
     * on changing.
     */
    public interface SelectionListener {
        void onSelected(List<String> names, String text, String regionId);
        void onReset();
    }
    @Override
    protected void initView() {

    }
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    /**
     * Private, so instances come only from Builder.build.
     */
    private AddressPickerDialog(Builder builder, int themeResId) {
        super(builder.context, themeResId);
        this.context = builder.context;
        this.heightRatio = builder.heightRatio;
        this.widthRatio = builder.widthRatio;
        this.gravity = builder.gravity;
        this.contentView = builder.contentView;
        this.topItems = builder.items;
        this.title = builder.title;
        this.pickMode = builder.pickMode;
        this.showActions = builder.showActions;
    }
    /**
     * Window size example for a 1920 x 1080 display with no ratios set: height 1920 * 0.5 = 960,
     * width 1080 * 0.65 = 702. With setRatio(0.6, 0.9) it would be 1152 x 972.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView comes from Builder.setContentLayout; setupViews looks up its views, so that
        // must have been called.
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        lp.gravity = gravity;

        if (heightRatio == 0) {
            lp.height = (int) (d.getHeight() * 0.5);
            lp.width = (int) (d.getWidth() * 0.65);
        } else {
            lp.height = (int) (d.getHeight() * heightRatio);
            lp.width = (int) (d.getWidth() * widthRatio);
        }
        dialogWindow.setAttributes(lp);
        // setupViews runs before the selection lists exist, which works because its handlers touch
        // them only on a later click.
        setupViews();
        selectedNames = new ArrayList<>();
        selectedIndices = new ArrayList<>();
        selectedText = new StringBuilder();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the title and action buttons, then, only when topItems has entries, builds the four
     * lists with one adapter each and wires their item clicks.
     */
    private void setupViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_sure)).setVisibility(showActions ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_reset)).setVisibility(showActions ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only if at least a level-1 item was picked, but hides in every case; the
                // id sent is selectedId, which a level-4 click does not change.
                if (listener != null && selectedIndices.size() > 0) {
                    listener.onSelected(selectedNames, selectedText.toString(), selectedId);
                }
                hide();
            }
        });
        ((TextView) findViewById(R.id.tv_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower levels are always cleared once they are set up, but the selection and
                // onReset only change when something was picked. The level-1 list stays filled.
                if (level2Adapter == null) {
                    return;
                }
                level2Adapter.clear();
                level3Adapter.clear();
                level4Adapter.clear();
                level2Recycler.setVisibility(View.GONE);
                level3Recycler.setVisibility(View.GONE);
                level4Recycler.setVisibility(View.GONE);
                if (selectedIndices.size() > 0) {
                    // Only the level-1 flag needs clearing here, as the lower lists were just
                    // emptied.
                    topItems.get(selectedIndices.get(0)).setSelect(false);
                    level1Adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onReset();
                    }
                    selectedIndices.clear();
                    selectedNames.clear();
                    selectedId = "";
                    selectedText.delete(0, selectedText.length());
                }
            }
        });
        // With no top items nothing below is built, so the reset button returns early and no list
        // can be clicked.
        if (topItems.size() > 0) {
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext());
            LinearLayoutManager layoutManager4 = new LinearLayoutManager(getContext());
            level1Recycler = findViewById(R.id.item_rv1);
            level2Recycler = findViewById(R.id.item_rv2);
            level3Recycler = findViewById(R.id.item_rv3);
            level4Recycler = findViewById(R.id.item_rv4);
            level1Recycler.setLayoutManager(layoutManager1);
            level2Recycler.setLayoutManager(layoutManager2);
            level3Recycler.setLayoutManager(layoutManager3);
            level4Recycler.setLayoutManager(layoutManager4);
            level1Recycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            level2Recycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            level3Recycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            level4Recycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

            level2Items = new ArrayList<>();
            level3Items = new ArrayList<>();
            level4Items = new ArrayList<>();
            level1Adapter = new AddressAdapter(context);
            level2Adapter = new AddressAdapter(context);
            level3Adapter = new AddressAdapter(context);
            level4Adapter = new AddressAdapter(context);
            level1Recycler.setAdapter(level1Adapter);
            level2Recycler.setAdapter(level2Adapter);
            level3Recycler.setAdapter(level3Adapter);
            level4Recycler.setAdapter(level4Adapter);
            level1Recycler.setVisibility(View.VISIBLE);
            level1Adapter.setData(topItems, true);
            level1Adapter.setOnItemClickListener(new RecyclerBaseAdapter.ItemBinder<AddressBean.MsgBean>() {
                @Override
                public void onItemClick(AddressBean.MsgBean item, View v, int pos, long id, int sp) {
                    // A level-1 pick starts a new path, so any earlier entries at every level are
                    // dropped first.
                    currentLevel = 0;
                    if (selectedNames.size() > 0) {
                        selectedNames.clear();
                        selectedIndices.clear();
                        selectedText.delete(0, selectedText.length());
                    }
                    selectedNames.add(topItems.get(pos).getRegion_name());
                    selectedIndices.add(pos);
                    selectedText.append(topItems.get(pos).getRegion_name());
                    selectedId = topItems.get(pos).getRegion_id();
                    // loadRegions clears every flag in topItems before the clicked item is
                    // flagged, leaving exactly one level-1 item selected.
                    loadRegions(topItems, item.getRegion_id());
                    topItems.get(pos).setSelect(true);
                    level1Adapter.setData(topItems, true);
                }
            });
            level2Adapter.setOnItemClickListener(new RecyclerBaseAdapter.ItemBinder<AddressBean.MsgBean>() {
                @Override
                public void onItemClick(AddressBean.MsgBean item, View v, int pos, long id, int sp) {
                    currentLevel = 1;
                    // Cuts the path back to level 1 and rebuilds the text from it; e.g. [A, B, C]
                    // becomes [A] and "A", then this pick D gives "A D".
                    if (selectedNames.size() > 1) {
                        // 只保留第一级的选择
                        for (int i = selectedNames.size() - 1; i >= 1; i--) {
                            selectedNames.remove(i);
                            selectedIndices.remove(i);
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0));
                    }
                    selectedNames.add(level2Items.get(pos).getRegion_name());
                    selectedIndices.add(pos);
                    selectedText.append(" " + level2Items.get(pos).getRegion_name());
                    selectedId = level2Items.get(pos).getRegion_id();
                    // In pick mode 2 no level-3 request is made; the level-2 id is reported at
                    // once.
                    if (pickMode == 2) {//只展示到二级，这里直接跳出
                        hide();
                        if (listener != null) {
                            listener.onSelected(selectedNames, selectedText.toString(), level2Items.get(pos).getRegion_id());
                        }
                    } else {
                        loadRegions(level2Items, item.getRegion_id());
                        level2Items.get(pos).setSelect(true);
                        level2Adapter.setData(level2Items, true);
                    }
                }
            });

            level3Adapter.setOnItemClickListener(new RecyclerBaseAdapter.ItemBinder<AddressBean.MsgBean>() {
                @Override
                public void onItemClick(AddressBean.MsgBean item, View v, int pos, long id, int sp) {
                    currentLevel = 2;
                    // Cuts the path back to levels 1 and 2 and rebuilds the text as "first second"
                    // before appending this pick.
                    if (selectedNames.size() > 2) {
                        for (int i = selectedNames.size() - 1; i >= 0; i--) {
                            if (i >= 2) {
                                selectedNames.remove(i);
                                selectedIndices.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + " " + selectedNames.get(1));
                    }
                    selectedNames.add(level3Items.get(pos).getRegion_name());
                    selectedIndices.add(pos);
                    selectedText.append(" " + level3Items.get(pos).getRegion_name());
                    // selectedId always holds the deepest region that asked for children;
                    // onResponse reports it when that region has none.
                    selectedId = level3Items.get(pos).getRegion_id();
                    loadRegions(level3Items, item.getRegion_id());
                    level3Items.get(pos).setSelect(true);
                    level3Adapter.setData(level3Items, true);
                }
            });
            level4Adapter.setOnItemClickListener(new RecyclerBaseAdapter.ItemBinder<AddressBean.MsgBean>() {
                @Override
                public void onItemClick(AddressBean.MsgBean item, View v, int pos, long id, int sp) {
                    // Keeps levels 1 to 3 when a level-4 item was already in the path, so a second
                    // level-4 click replaces it.
                    if (selectedNames.size() > 3) {
                        for (int i = 0; i < selectedNames.size(); i++) {
                            if (i >= 3) {
                                selectedNames.remove(i);
                                selectedIndices.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + " " + selectedNames.get(1) + " " + selectedNames.get(2));
                    }
                    // No request is sent for level 4; the path is completed here and reported with
                    // this item's id rather than selectedId.
                    selectedText.append(" " + level4Items.get(pos).getRegion_name());

                    selectedNames.add(level4Items.get(pos).getRegion_name());
                    selectedIndices.add(pos);
                    hide();
                    if (listener != null) {
                        listener.onSelected(selectedNames, selectedText.toString(), level4Items.get(pos).getRegion_id());
                    }
                }
            });
        }
    }

    //请求下一级地址数据
    private void loadRegions(List<AddressBean.MsgBean> items, String parentId) {
        //初始化已选择
        for (AddressBean.MsgBean msg : items) {
            msg.setSelect(false);
        }
        // The children come back through onResponse or onError, since this dialog is the callback.
        RequestBuilder.create(this, this).request(ApiUrls.buildUrl("region"),
                new ParamMap(new String[]{"region_top_id"}, new String[]{parentId}));
    }

    @Override
    public void onResponse(String result, int requestType, ParamMap params, Object... args) {
        // The response is parsed into AddressBean and its msg list holds the children of the
        // clicked region.
        Gson gson = new Gson();
        AddressBean addressBean = gson.fromJson(result, AddressBean.class);
        List<AddressBean.MsgBean> items = addressBean.getMsg();
        // An empty msg list means the clicked region is a leaf, so the path built by the click is
        // final.
        if (EmptyCheck.isEmpty(items)) {
            hide();
            if (listener != null) {
                listener.onSelected(selectedNames, selectedText.toString(), selectedId);
            }
        } else {
            // Each case fills the list one below the clicked level and hides the lists under it,
            // so children from an earlier branch cannot stay visible.
            switch (currentLevel) {
                case 0:
                    level2Items.clear();
                    level2Items.addAll(items);
                    level2Adapter.setData(level2Items, true);
                    level2Recycler.setVisibility(View.VISIBLE);
                    level3Recycler.setVisibility(View.GONE);
                    level4Recycler.setVisibility(View.GONE);
                    break;
                case 1:
                    level3Items.clear();
                    level3Items.addAll(items);
                    level3Adapter.setData(level3Items, true);
                    level2Recycler.setVisibility(View.VISIBLE);
                    level3Recycler.setVisibility(View.VISIBLE);
                    level4Recycler.setVisibility(View.GONE);
                    break;
                case 2:
                    level4Items.clear();
                    level4Items.addAll(items);
                    level4Adapter.setData(level4Items, true);
                    level2Recycler.setVisibility(View.VISIBLE);
                    level3Recycler.setVisibility(View.VISIBLE);
                    level4Recycler.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The path was already extended by the click; on an error the lists below the clicked level
     * are hidden so no old children can be picked.
     */
    @Override
    public void onError(VolleyError error, int requestType, ParamMap params, Object... args) {
        // E.g. currentLevel 0 hides lists 2, 3 and 4; currentLevel 2 hides only list 4.
        if (currentLevel < 1) {
            level2Recycler.setVisibility(View.GONE);
        }
        if (currentLevel < 2) {
            level3Recycler.setVisibility(View.GONE);
        }
        level4Recycler.setVisibility(View.GONE);
    }

    /**
     * Unset ratios stay 0, which gives the default window size; showActions starts true.
     */
    public static class Builder {
        private Context context;
        private double heightRatio, widthRatio;
        private int gravity;
        private View contentView;
        public List<AddressBean.MsgBean> items;
        private String title;
        private boolean showActions = true;
        private int pickMode;

        public Builder(Context context) {
            this.context = context;
        }

        /*设置内容*/
        public Builder setContentLayout(int layoutResourceId) {
            contentView = LayoutInflater.from(context).inflate(
                    layoutResourceId, null);
            com.zhy.autolayout.utils.AutoUtils.auto(contentView);
            return this;
        }
        public Builder setShowActions(boolean showActions) {
            this.showActions = showActions;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
        public Builder setPickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        /**
         * ratio1 is the height fraction and ratio2 the width fraction, e.g. setRatio(0.6, 0.9).
         */
        public Builder setRatio(double ratio1, double ratio2) {
            this.heightRatio = ratio1;
            this.widthRatio = ratio2;
            return this;
        }

        public Builder setItems(List<AddressBean.MsgBean> items) {
            this.items = items;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Every dialog gets the DialogTransBottomStyle theme.
         */
        public AddressPickerDialog build() {
            return new AddressPickerDialog(this, R.style.DialogTransBottomStyle);
        }
    }
}

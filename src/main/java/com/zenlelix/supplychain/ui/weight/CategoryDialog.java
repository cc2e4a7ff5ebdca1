/*
 * Shows a category tree as up to six side-by-side lists and reports the chosen path to a
 * SelectListener. The Builder gathers the layout, size, gravity, title and the flat item list;
 * build() makes the dialog, and onCreate sizes the window before initViews wires the lists. Column
 * one holds the items whose class_top_id is "0". Clicking a row in column n does three things: it
 * trims the running selection back to n-1 entries, appends the row, and fills column n+1 with that
 * row's children through filterChildren. When the clicked row has no children, or sits in column
 * six, the dialog hides and onSelected fires at once; otherwise the confirm button reports the
 * current path. selectedNames, selectedPositions, selectedText and selectedId are shared by every
 * click handler and by the reset button.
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

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.adapter.CategoryAdapter;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类弹框.
 *
 */
public class CategoryDialog extends BaseDialog {

    /**
     * Used to reach the window service when sizing the dialog and to build the six adapters and
     * their dividers.
     */
    private Context context;

    /**
     * Screen fractions from Builder.setSize; a heightRatio of 0 makes onCreate fall back to fixed
     * defaults for both height and width.
     */
    private double heightRatio;
    private double widthRatio;
    /**
     * Layout inflated by Builder.setLayout; initViews looks up tv_title, tv_sure, tv_reset and
     * item_rv1 to item_rv6 in it.
     */
    private View contentView;
    private String title;
    /**
     * Column n+1 shows the children of the row picked in column n; each click in column n shows
     * the next column and hides every column after it.
     */
    private RecyclerView level1List, level2List, level3List, level4List, level5List, level6List;
    private boolean touchDismiss = false;
    private SelectListener selectListener;
    /**
     * The Builder's item list, held by reference; filterChildren writes select flags on its beans,
     * so the caller's beans change as well.
     */
    private List<CategoryBean.ResultBean> sourceList;

    /**
     * Reused containers that filterChildren clears and refills in place, so each holds the
     * children of the latest pick in the column before it.
     */
    private List<CategoryBean.ResultBean> level1Beans, level2Beans, level3Beans, level4Beans, level5Beans, level6Beans;

    private CategoryAdapter level1Adapter, level2Adapter, level3Adapter, level4Adapter, level5Adapter, level6Adapter;

    /**
     * Entry i is the name picked in column i+1; this same list object is what onSelected receives.
     */
    private List<String> selectedNames;//已经选择的分类

    /**
     * Parallel to selectedNames: entry i is the row index picked in column i+1, e.g. [2, 0] means
     * row 2 of column one, then row 0 of column two.
     */
    private List<Integer> selectedPositions;//选中的Position.

    /**
     * Picked names joined with 、, e.g. A、B after picking A then B; rebuilt from selectedNames
     * whenever a click trims deeper picks.
     */
    private StringBuilder selectedText;

    /**
     * Id of the latest pick in columns one to five; the confirm button reports it and reset sets
     * it to an empty string.
     */
    private String selectedId; //选中的id

    /**
     * Overwritten by the constructor with the Builder's value, which stays 0 unless setGravity was
     * called.
     */
    private int gravity = Gravity.CENTER;
    private boolean showButtons = true;

    /**
     * Private, so dialogs are made only through Builder.build, which also supplies the style.
     */
    private CategoryDialog(CategoryDialog.Builder builder, int styleRes) {
        super(builder.context, styleRes);
        context = builder.context;
        heightRatio = builder.heightRatio;
        widthRatio = builder.widthRatio;
        gravity = builder.gravity;
        contentView = builder.contentView;
        sourceList = builder.items;
        title = builder.title;
        showButtons = builder.showButtons;
    }

    /**
     * Left empty; view setup happens in initViews, which onCreate calls once the content view and
     * window size are set.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        // Gravity and size are edited on this attributes object and take effect through
        // setAttributes below.
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        attributes.gravity = gravity;
        //按屏幕比例设置dialog的尺寸
        if (heightRatio == 0) {
            // Example: on a display 1000 pixels wide and 2000 high, the default gives height 1000
            // and width 650; widthRatio is ignored on this branch even if it was set.
            attributes.height = (int) (display.getHeight() * 0.5);
            attributes.width = (int) (display.getWidth() * 0.65);
        } else {
            // Example: setSize(0.8, 0.9) on the same display gives height 1600 and width 900.
            attributes.height = (int) (display.getHeight() * heightRatio);
            attributes.width = (int) (display.getWidth() * widthRatio);
        }
        window.setAttributes(attributes);
        // Must follow setContentView, because initViews finds every view by id in the content
        // view.
        initViews();

        // Allocated after initViews; the handlers registered there read these only when clicked,
        // which happens after onCreate returns.
        selectedNames = new ArrayList<>();
        selectedPositions = new ArrayList<>();

        selectedText = new StringBuilder();

        setCanceledOnTouchOutside(true);
    }

    /**
     * Binds the title and both buttons, then, only when there are items, creates the six columns,
     * their adapters and their click handlers, which share one pattern at different depths.
     */
    private void initViews() {

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported until column one has a pick; hide() rather than dismiss()
                // keeps the selection state for a later show().
                if (selectListener != null && selectedPositions.size() > 0)
                    selectListener.onSelected(selectedNames, selectedText.toString(), selectedId);
                hide();
            }
        });

        ((TextView) findViewById(R.id.tv_sure)).setVisibility(showButtons ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.tv_reset)).setVisibility(showButtons ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.tv_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Columns 2 to 6 are emptied and hidden whenever they exist. The code below runs only when
                // something was picked, and onReset fires before the picks are cleared.
                if (sourceList.size() == 0) return;
                level2Adapter.clear();
                level3Adapter.clear();
                level4Adapter.clear();
                level5Adapter.clear();
                level6Adapter.clear();

                level2List.setVisibility(View.GONE);
                level3List.setVisibility(View.GONE);
                level4List.setVisibility(View.GONE);
                level5List.setVisibility(View.GONE);
                level6List.setVisibility(View.GONE);
                if (selectedPositions.size() > 0) {
                    // Only the column-one row is unflagged here; flags left on deeper rows are
                    // cleared by the next filterChildren call, which runs on each click in columns
                    // one to five.
                    level1Beans.get(selectedPositions.get(0)).setSelect(false);
                    level1Adapter.notifyDataSetChanged();
                    if (selectListener != null)
                        selectListener.onReset();
                    selectedPositions.clear();
                    selectedNames.clear();
                    selectedId = "";
                    selectedText.delete(0, selectedText.length());
                }
            }
        });

        // With no items, no column, list or adapter is created, and the reset handler's early
        // return depends on this same check.
        if (sourceList.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext());
            LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getContext());
            LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(getContext());
            LinearLayoutManager linearLayoutManager5 = new LinearLayoutManager(getContext());

            level1List = findViewById(R.id.item_rv1);
            level2List = findViewById(R.id.item_rv2);
            level3List = findViewById(R.id.item_rv3);
            level4List = findViewById(R.id.item_rv4);
            level5List = findViewById(R.id.item_rv5);
            level6List = findViewById(R.id.item_rv6);
            level1List.setLayoutManager(linearLayoutManager);
            level2List.setLayoutManager(linearLayoutManager1);
            level3List.setLayoutManager(linearLayoutManager2);
            level4List.setLayoutManager(linearLayoutManager3);
            level5List.setLayoutManager(linearLayoutManager4);
            level6List.setLayoutManager(linearLayoutManager5);
            level1List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            level2List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            level3List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            level4List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            level5List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            level6List.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));

            level1Beans = new ArrayList<>();
            level2Beans = new ArrayList<>();
            level3Beans = new ArrayList<>();
            level4Beans = new ArrayList<>();
            level5Beans = new ArrayList<>();
            level6Beans = new ArrayList<>();

            level1Adapter = new CategoryAdapter(context);
            level2Adapter = new CategoryAdapter(context);
            level3Adapter = new CategoryAdapter(context);
            level4Adapter = new CategoryAdapter(context);
            level5Adapter = new CategoryAdapter(context);
            level6Adapter = new CategoryAdapter(context);

            level1List.setAdapter(level1Adapter);
            level2List.setAdapter(level2Adapter);
            level3List.setAdapter(level3Adapter);
            level4List.setAdapter(level4Adapter);
            level5List.setAdapter(level5Adapter);
            level6List.setAdapter(level6Adapter);

            level1List.setVisibility(View.VISIBLE);
            // Roots are the items whose class_top_id is "0"; filterChildren fills level1Beans in
            // place and hands that same list to the adapter.
            level1Adapter.setData(filterChildren(level1Beans, "0"), true);

            level1Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(final CategoryBean.ResultBean data, final View view, final int position, long id, int itemType) {
                    // A new column-one pick starts a fresh path, so earlier picks at every depth
                    // are dropped.
                    if (selectedNames.size() > 0) {
                        selectedNames.clear();
                        selectedPositions.clear();
                        selectedText.delete(0, selectedText.length());
                    }
                    selectedNames.add(level1Beans.get(position).getClass_name());

                    selectedPositions.add(position);
                    selectedId = level1Beans.get(position).getClass_id();
                    selectedText.append(level1Beans.get(position).getClass_name());

                    // Must come before setSelect(true) below: filterChildren clears the select
                    // flag on every source item, so flagging afterwards leaves the clicked row as
                    // the only flagged item.
                    level2Beans = filterChildren(level2Beans, data.getClass_id());
                    level1Beans.get(position).setSelect(true);
                    level1Adapter.setData(level1Beans, true);
                    // With children, column two is shown and deeper columns left from an earlier
                    // path are hidden; otherwise the row is a leaf, so the dialog hides and
                    // reports it at once with the row's own id.
                    if (level2Beans.size() > 0) {
                        level2Adapter.setData(level2Beans, true);
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.GONE);
                        level4List.setVisibility(View.GONE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                    } else {
                        hide();
                        level2List.setVisibility(View.GONE);
                        level3List.setVisibility(View.GONE);
                        level4List.setVisibility(View.GONE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                        if (selectListener != null)
                            selectListener.onSelected(selectedNames, selectedText.toString(), level1Beans.get(position).getClass_id());
                    }
                }
            });

            level2Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(CategoryBean.ResultBean data, View view, final int position, long id, int itemType) {

                    // Keeps only the column-one pick: names [A, B, C] with a click on D here
                    // become [A] with text A, then [A, D] with text A、D. remove(i) gets an int, so
                    // on selectedPositions it removes by index, not by value.
                    if (selectedNames.size() > 1) {
                        for (int i = selectedNames.size() - 1; i >= 0; i--) {
                            if (i != 0) {
                                selectedNames.remove(i);
                                selectedPositions.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0));
                    }

                    selectedNames.add(level2Beans.get(position).getClass_name());

                    selectedPositions.add(position);
                    selectedId = level2Beans.get(position).getClass_id();
                    selectedText.append("、" + level2Beans.get(position).getClass_name());

                    // Same order as column one: refill column three, which clears all flags, then
                    // flag the clicked row.
                    level3Beans = filterChildren(level3Beans, data.getClass_id());
                    level2Beans.get(position).setSelect(true);
                    level2Adapter.setData(level2Beans, true);

                    // Columns two and three are shown and four to six hidden; a leaf hides the
                    // dialog and reports immediately with its own id.
                    if (level3Beans.size() > 0) {
                        level3Adapter.setData(level3Beans, true);
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.VISIBLE);
                        level4List.setVisibility(View.GONE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                    } else {
                        hide();
                        level3List.setVisibility(View.GONE);
                        level4List.setVisibility(View.GONE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                        if (selectListener != null)
                            selectListener.onSelected(selectedNames, selectedText.toString(), level2Beans.get(position).getClass_id());
                    }
                }
            });

            level3Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(CategoryBean.ResultBean data, View view, final int position, long id, int itemType) {

                    // Trims back to the picks of columns one and two and rebuilds the text from
                    // them, e.g. A、B, before the new pick is appended.
                    if (selectedNames.size() > 2) {
                        for (int i = selectedNames.size() - 1; i >= 0; i--) {
                            if (i >= 2) {
                                selectedNames.remove(i);
                                selectedPositions.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + "、" + selectedNames.get(1));
                    }

                    selectedNames.add(level3Beans.get(position).getClass_name());

                    selectedPositions.add(position);
                    selectedId = level3Beans.get(position).getClass_id();

                    selectedText.append("、" + level3Beans.get(position).getClass_name());

                    level4Beans = filterChildren(level4Beans, data.getClass_id());
                    level3Beans.get(position).setSelect(true);
                    level3Adapter.setData(level3Beans, true);
                    if (level4Beans.size() > 0) {
                        level4Adapter.setData(level4Beans, true);
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.VISIBLE);
                        level4List.setVisibility(View.VISIBLE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                    } else {
                        hide();
                        level4List.setVisibility(View.GONE);
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                        if (selectListener != null)
                            selectListener.onSelected(selectedNames, selectedText.toString(), level3Beans.get(position).getClass_id());
                    }
                }
            });

            level4Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(CategoryBean.ResultBean data, View view, final int position, long id, int itemType) {
                    // Same trim, keeping the first three picks and their joined text.
                    if (selectedNames.size() > 3) {
                        for (int i = selectedNames.size() - 1; i >= 0; i--) {
                            if (i >= 3) {
                                selectedNames.remove(i);
                                selectedPositions.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + "、" + selectedNames.get(1) + "、" + selectedNames.get(2));
                    }

                    selectedNames.add(level4Beans.get(position).getClass_name());

                    selectedPositions.add(position);
                    selectedId = level4Beans.get(position).getClass_id();
                    selectedText.append("、" + level4Beans.get(position).getClass_name());

                    level5Beans = filterChildren(level5Beans, data.getClass_id());
                    level4Beans.get(position).setSelect(true);
                    level4Adapter.setData(level4Beans, true);
                    if (level5Beans.size() > 0) {
                        level5Adapter.setData(level5Beans, true);
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.VISIBLE);
                        level4List.setVisibility(View.VISIBLE);
                        level5List.setVisibility(View.VISIBLE);
                        level6List.setVisibility(View.GONE);
                    } else {
                        hide();
                        level5List.setVisibility(View.GONE);
                        level6List.setVisibility(View.GONE);
                        if (selectListener != null)
                            selectListener.onSelected(selectedNames, selectedText.toString(), level4Beans.get(position).getClass_id());
                    }
                }
            });

            level5Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(CategoryBean.ResultBean data, View view, final int position, long id, int itemType) {
                    // Same trim, keeping the first four picks; the new name is appended to the
                    // text before it joins selectedNames, which gives the same result.
                    if (selectedNames.size() > 4) {
                        for (int i = selectedNames.size() - 1; i >= 0; i--) {
                            if (i >= 4) {
                                selectedNames.remove(i);
                                selectedPositions.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + "、" + selectedNames.get(1) + "、" + selectedNames.get(2) + "、" + selectedNames.get(3));
                    }

                    selectedText.append("、" + level5Beans.get(position).getClass_name());

                    selectedNames.add(level5Beans.get(position).getClass_name());
                    selectedPositions.add(position);
                    selectedId = level5Beans.get(position).getClass_id();

                    level6Beans = filterChildren(level6Beans, data.getClass_id());
                    level5Beans.get(position).setSelect(true);
                    level5Adapter.setData(level5Beans, true);
                    if (level6Beans.size() > 0) {
                        level6Adapter.setData(level6Beans, true);
                        level2List.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.VISIBLE);
                        level4List.setVisibility(View.VISIBLE);
                        level5List.setVisibility(View.VISIBLE);
                        level6List.setVisibility(View.VISIBLE);
                    } else {
                        hide();
                        level6List.setVisibility(View.GONE);
                        if (selectListener != null)
                            selectListener.onSelected(selectedNames, selectedText.toString(), level5Beans.get(position).getClass_id());
                    }
                }
            });

            level6Adapter.setItemBinder(new RecyclerBaseAdapter.ItemBinder<CategoryBean.ResultBean>() {
                @Override
                public void onItemClick(CategoryBean.ResultBean data, View view, final int position, long id, int itemType) {
                    // Column six is the last, so at most one earlier pick sits at index 5; its row
                    // is unflagged by hand because no filterChildren call runs on this path. After
                    // the removal the size is 5 and the loop ends.
                    if (selectedNames.size() > 5) {
                        for (int i = 0; i < selectedNames.size(); i++) {
                            if (i >= 5) {
                                level6Beans.get(selectedPositions.get(i)).setSelect(false);
                                selectedNames.remove(i);
                                selectedPositions.remove(i);
                            }
                        }
                        selectedText.delete(0, selectedText.length());
                        selectedText.append(selectedNames.get(0) + "、" + selectedNames.get(1) + "、" + selectedNames.get(2) + "、" + selectedNames.get(3) + "、" + selectedNames.get(4));
                    }

                    selectedText.append("、" + level6Beans.get(position).getClass_name());

                    selectedNames.add(level6Beans.get(position).getClass_name());

                    // The reported id is read straight from the clicked row, and with no seventh
                    // column every click here hides the dialog and reports.
                    selectedPositions.add(position);

                    level6Beans.get(position).setSelect(true);
                    level6Adapter.setData(level6Beans, true);
                    hide();
                    if (selectListener != null)
                        selectListener.onSelected(selectedNames, selectedText.toString(), level6Beans.get(position).getClass_id());
                }
            });
        }
    }

    /**
     * Fills list in place with the sourceList items whose class_top_id equals topId, clearing the
     * select flag on every item as it goes, and returns the same list; e.g. top ids "0", "7", "0"
     * with topId "0" yield the first and third items.
     */
    private List<CategoryBean.ResultBean> filterChildren(List<CategoryBean.ResultBean> list, String topId) {
        list.clear();
        for (int i = 0; i < sourceList.size(); i++) {
            sourceList.get(i).setSelect(false);
            if (sourceList.get(i).getClass_top_id().equals(topId)) {
                list.add(sourceList.get(i));
            }
        }
        return list;
    }

    /**
     * Optional; every place that notifies the listener checks it for null first.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Collects the dialog's settings; setLayout has to be called before build, since the dialog
     * uses the inflated view as its content.
     */
    public static class Builder {
        private Context context;

        private double heightRatio;
        private double widthRatio;
        private int gravity;
        private View contentView;
        private String title;
        /**
         * Handed to the dialog by reference, not copied.
         */
        public List<CategoryBean.ResultBean> items; //需要显示的项目
        private boolean showButtons = true;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates without a parent and runs the view through AutoUtils.auto before storing it.
         */
        public CategoryDialog.Builder setLayout(int layoutRes) {
            this.contentView = LayoutInflater.from(context).inflate(layoutRes, null);
            com.zhy.autolayout.utils.AutoUtils.auto(this.contentView);
            return this;
        }

        public CategoryDialog.Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CategoryDialog.Builder setShowButtons(boolean b) {
            this.showButtons = b;
            return this;
        }

        /**
         * Height comes first; a heightRatio of 0 makes onCreate ignore both values.
         */
        public CategoryDialog.Builder setSize(double heightRatio, double widthRatio) {
            this.heightRatio = heightRatio;
            this.widthRatio = widthRatio;
            return this;
        }

        public CategoryDialog.Builder setItems(List<CategoryBean.ResultBean> items) {
            this.items = items;
            return this;
        }

        public CategoryDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CategoryDialog build() {
            return new CategoryDialog(this, R.style.DialogTransBottomStyle);
        }

    }

    /**
     * onSelected receives the live selectedNames list, so later clicks or a reset change what a
     * kept reference holds.
     */
    public interface SelectListener {
        void onSelected(List<String> list, String text, String id);

        /**
         * Called from the reset button, which leaves the dialog open.
         */
        void onReset();
    }

}

/*
 * Provides a bottom-anchored dialog holding one vertical RecyclerView with a title and a cancel
 * button. initView inflates lay_bz_list_dialog, wires cancel to dismiss, adds row dividers and
 * sizes the window to full width and 60% of the display height. Subclasses call super.initView,
 * then attach their adapter through getRecyclerView.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.recycleview.DividerDecoration;
import com.zenlelix.supplychain.ui.R;

public class BaseListDialog extends BaseDialog {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView cancelView;

    public BaseListDialog(Context context) {
        super(context, R.style.DialogTransBottomStyle);
    }

    @Override
    protected void initView() {
        // Inflated without a parent and scaled by AutoUtils before it becomes the content view.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.lay_bz_list_dialog, null);
        com.zhy.autolayout.utils.AutoUtils.auto(content);
        setContentView(content);
        titleView = content.findViewById(R.id.tv_title);
        cancelView = content.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = findViewById(R.id.ultimate_recycler_view);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Dividers between rows use the color_eeeeee color resource resolved against the current
        // theme.
        recyclerView.addItemDecoration(new DividerDecoration(
                getContext(),
                LinearLayoutManager.VERTICAL,
                -1,
                ResourcesCompat.getColor(getResources(), R.color.color_eeeeee, getContext().getTheme())
        ));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Pinned to the bottom edge at offset 0,0 and stretched to the screen width.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setPosition(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
        // E.g. a 1920-pixel-high display gives a height of 1152.
        setHeight((int) (d.getHeight() * 0.6));
    }


    /**
     * Null until initView has run.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


}

/*
 * Binds each category item into a single text row, showing its class name and marking selection by
 * colour. The look follows the isSelect flag on each item, so whatever toggles that flag must
 * rebind the row for it to take effect.
 */
package com.zenlelix.supplychain.ui.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.bean.CategoryBean;

public class CategoryAdapter extends RecyclerBaseAdapter<CategoryBean.ResultBean> {
    public CategoryAdapter(Context context){super(context);}
    @Override
    protected int getItemType(int viewType) {         return R.layout.lay_simple_sp_textview;      }
    @Override
    protected void onBindItem(CategoryBean.ResultBean item, RecyclerViewHolder viewHandler, int position) {
        viewHandler.setText(R.id.tv_sp, item.getClass_name());
        TextView textView = viewHandler.getView(R.id.tv_sp);
        // Both colours are set in either branch, so a reused row cannot keep the previous item's
        // highlight.
        if (item.isSelect()) {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_24c360));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }
    }
}

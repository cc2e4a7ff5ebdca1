/*
 * Caches the child views of one list row and offers shortcuts for setting text, colors,
 * backgrounds, visibility, click listeners and images on them. obtain either inflates a row and
 * creates a holder, which stores itself as the row's tag, or recovers the holder from a recycled
 * convertView's tag. It then records the position and view type. Lookups by id go through
 * getView(int), which calls findViewById once per id and reuses the result afterwards.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.util.DataUtil;

/**
 * 通用的ViewHolder.
 *
 * @see ListViewHolder
 */
public class CommonViewHolder implements ListViewHolder {

    private final View itemView;
    private final SparseArray<View> views;
    private final BaseAdapter adapter;
    private int viewType;
    private int position;

    public CommonViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes,
                            BaseAdapter adapter) {
        this(inflater.inflate(layoutRes, parent, false), adapter);
    }

    public CommonViewHolder(View itemView, BaseAdapter adapter) {
        this.itemView = itemView;
        // The tag is how obtain finds this holder again when the row is recycled; replacing the
        // row's tag elsewhere would break that cast.
        this.itemView.setTag(this);
        views = new SparseArray<>();
        this.adapter = adapter;
    }

    /**
     * position and viewType are overwritten on every call, so a recycled holder carries the values
     * of the row it is now bound to.
     */
    public static CommonViewHolder obtain(int position, LayoutInflater inflater,
                                          View convertView, ViewGroup parent,
                                          int layoutRes, BaseAdapter adapter,
                                          int viewType) {
        CommonViewHolder h;
        if (convertView == null) {
            h = new CommonViewHolder(inflater, parent, layoutRes, adapter);
        } else {
            // A convertView whose tag is not a CommonViewHolder fails here with
            // ClassCastException.
            h = (CommonViewHolder) convertView.getTag();
        }

        h.setPosition(position);
        h.setViewType(viewType);

        return h;
    }

    @Override
    public <T extends View> T getView() {
        // Unchecked cast: the caller's target type must match the row's real view class.
        return (T) itemView;
    }

    @Override
    public <T extends View> T getView(int id) {
        // A missing id caches null, and because null also means not yet cached, findViewById is
        // tried again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }

        return (T) view;
    }

    @Override
    public void setText(int id, Object content) {
        setText(getView(id), content);
    }

    /**
     * The view must be a TextView. The content is turned into text by DataUtil.toStr().
     */
    public void setText(View view, Object content) {
        ((TextView) view).setText(DataUtil.toStr(content));
    }

    @Override
    public void setTextColor(int id, @ColorInt int color) {
        setTextColor(getView(id), color);
    }

    @Override
    public void setTextColor(View view, @ColorInt int color) {
        ((TextView) view).setTextColor(color);
    }

    @Override
    public void setBackgroundRes(int id, @DrawableRes int drawableId) {
        setBackgroundRes(getView(id), drawableId);
    }

    public void setBackgroundRes(View view, @DrawableRes int drawableId) {
        view.setBackgroundResource(drawableId);
    }

    @Override
    public void setBackgroundColor(View view, @ColorInt int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void setVisibility(int id, int visibility) {
        setVisibility(getView(id), visibility);
    }

    public void setVisibility(View view, int visibility) {
        // Skips the call when the view already has the requested visibility.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void loadImage(Object from, int id, ImageSource defaultRes) {
        // The view with this id must be an ImageView; the loading itself is handed to the
        // ImageLoader2 singleton.
        loadImage(from, (ImageView) getView(id), defaultRes);
    }

    public void loadImage(Object from, ImageView view, ImageSource defaultRes) {
        ImageLoader2.getInstance().load(from, view, defaultRes);
    }

    @Override
    public void setOnClickListener(int id, View.OnClickListener listener) {
        setOnClickListener(getView(id), listener);
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    private void setPosition(int position) {
        this.position = position;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}

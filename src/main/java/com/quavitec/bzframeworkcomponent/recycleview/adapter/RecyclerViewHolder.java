/*
 * Wraps one row of RecyclerBaseAdapter and gives binders setters keyed by child view id. Every
 * setter and loadImage go through getView, so a row searches its tree for an id only on first use
 * and reuses that view on later rebinds. The casts in setText, setTextColor, setImageResource and
 * loadImage throw ClassCastException when the id names another kind of view.
 */
package com.quavitec.bzframeworkcomponent.recycleview.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.util.DataUtil;

/**
 * ViewHolder of {@link RecyclerBaseAdapter}. Child views are looked up by id once and cached.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the view found in this row, or to null when the row has no such id.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unchecked cast: the caller picks the view type.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A stored null reads back as missing, so an absent id is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findView(int id) {
        return getView(id);
    }

    /**
     * The view must be a TextView; the content is converted with DataUtil.toStr.
     */
    public void setText(int id, Object content) {
        ((TextView) getView(id)).setText(DataUtil.toStr(content));
    }

    public void setValue(int id, Object content) {
        setText(id, content);
    }

    public void setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setImageResource(int id, int drawableRes) {
        ((ImageView) getView(id)).setImageResource(drawableRes);
    }

    public void setBackground(int id, Drawable drawable) {
        getView(id).setBackground(drawable);
    }

    public void setBackgroundResource(int id, int drawableRes) {
        getView(id).setBackgroundResource(drawableRes);
    }

    /**
     * No transformation is applied and the default placeholder and error drawables are used; a
     * DRAWABLE source with a non-null value is set on the view at once, without Glide.
     */
    public void loadImage(Object from, int id, ImageSource source) {
        ImageLoader2.getInstance().load(from, (ImageView) getView(id), source);
    }
}

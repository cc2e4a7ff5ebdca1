package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.view.View;

import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;

/**
 * ListView Item Holder。
 * <p>
 * 只有抽离开来这样的Holder，才能实现一个ListView Adapter对任何业务的套用.
 */
public interface ListViewHolder {

    /**
     * 获得Holder对应的ItemView.
     * @param <T> 具体ItemView.
     * @return ItemView.
     */
    <T extends View> T getView();

    /**
     * 获得对应的控件
     *
     * @param id    控件ID.
     * @param <T>   具体控件.
     */
    <T extends View> T getView(@IdRes int id);

    /**
     * 为ItemView里的某View设置文本内容
     *
     * @param id    控件Id.
     * @param content   要设置的内容
     */
    void setText(@IdRes int id, Object content);

    /**
     * 设置ItemView里指定View的点击监听器
     * @param id    元素ID.
     * @param l     点击回调.
     */
    void setOnClickListener(@IdRes int id, View.OnClickListener l);

    /**
     * 为ItemView里的某View，进行图片加载。
     *
     * @param from 图片资源
     * @param id   图片装载控件ID.
     * @param defaultSrc default image list.
     */
    void loadImage(Object from, @IdRes int id, ImageSource defaultSrc);

    /**
     * 为ItemView的某View设置可见性.
     *
     * @param id         控件ID.
     * @param visibility 可见性.
     */
    void setVisibility(@IdRes int id, int visibility);

    /**
     * 设置Item指定View背景
     * @param id    Id.
     * @param resId 背景ID.
     * @see #setBackgroundColor(View, int)
     */
    void setBackgroundRes(@IdRes int id, @DrawableRes int resId);

    /**
     * 设置Item指定View背景
     * @param view     View.
     * @param color 背景色.
     */
    void setBackgroundColor(View view, @ColorInt int color);

    /**
     * 为ItemView的某View设置文字颜色
     * @param id        View ID.
     * @param color     文本颜色.
     */
    void setTextColor(@IdRes int id, @ColorInt int color);

    /**
     * 为ItemView的某View设置文字颜色
     * @param view      View.
     * @param color     文本颜色.
     */
    void setTextColor(View view, @ColorInt int color);
}

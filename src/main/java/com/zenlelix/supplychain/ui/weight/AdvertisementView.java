/*
 * Full-size advertisement image with a countdown skip button in the top-right corner.
 * setImageResource loads the image from a URL. When loading ends, whether it worked or not, the
 * button appears and the view schedules itself through ViewTimer as a Runnable. Each tick updates
 * the button text, and at zero the listener is told. A tap on the image or the button cancels the
 * timer and reports which one was tapped, and detaching from the window cancels it too.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavitec.util.ViewTimer;
import com.quavitec.util.ViewUtil;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.zenlelix.supplychain.ui.R;

import java.util.Locale;

public class AdvertisementView extends RelativeLayout implements View.OnClickListener, Runnable {

    private ImageView imageView;
    private Button skipButton;

    /**
     * Seconds left, decremented by run and never reset. Starting at 3, the ticks at 0, 1000 and
     * 2000 ms show "3s", "2s" and "1s". The tick at 3000 ms finds 0 and reports false.
     */
    private int countdown = 3;

    private OnAdvertisementChangeListener listener;

    public AdvertisementView(Context context) {
        this(context, null);
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdvertisementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        // This id is how onClick tells the image from the skip button.
        imageView.setId(R.id.iv_img);
        addView(imageView);

        skipButton = new Button(context);

        skipButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_666666, getContext().getTheme()));

        // Width, height, margins and text size are raw pixel values, and AutoUtils.auto is applied
        // to the button after it is added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(135, 50);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = 70;
        layoutParams.rightMargin = 30;
        skipButton.setLayoutParams(layoutParams);
        skipButton.setPadding(0,0,0,0);
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , 25);
        skipButton.setOnClickListener(this);
        // The button stays hidden until the image load finishes, so no countdown shows over an
        // empty view.
        skipButton.setVisibility(GONE);
        ViewUtil.styleButton(skipButton,-1,25,
                ResourcesCompat.getColor(getResources(), R.color.color_eeeeee, getContext().getTheme()),1);
        addView(skipButton);
        com.zhy.autolayout.utils.AutoUtils.auto(skipButton);
    }

    public void setImageResource(String urlStr) {
        ImageLoader2.getInstance().load(urlStr, imageView, ImageLoader2.ImageSource.HTTP, false, new ImageLoader2.LoadCallback() {

            @Override
            public void onSuccess(Drawable drawable) {
                super.onSuccess(drawable);
                skipButton.setVisibility(VISIBLE);
                // A zero delay makes the first tick run at once and show the full count.
                ViewTimer.schedule(AdvertisementView.this,0);
            }

            @Override
            public void onFailure() {
                skipButton.setVisibility(VISIBLE);
                // A failed load also starts the countdown, so the view still finishes on its own.
                ViewTimer.schedule(AdvertisementView.this,0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The timer is cancelled first, so a pending tick cannot report a second time after the
        // click.
        ViewTimer.cancel(this);
        if(listener != null){
            // The result is true only for the image. The skip button reports false, the same as
            // when the countdown runs out.
            listener.onAdvertisementAction(view.getId() == R.id.iv_img,AdvertisementView.this);
        }
    }

    public void setOnAdvertisementChangeListener(OnAdvertisementChangeListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        // At zero the timer is cancelled and false is reported once. Otherwise the current count
        // is shown, then lowered, and the next tick is set 1000 ms ahead.
        if(countdown == 0){
            ViewTimer.cancel(this);
            if(listener != null){
                listener.onAdvertisementAction(false,AdvertisementView.this);
            }
        } else {
            skipButton.setText(String.format(Locale.CHINESE, "跳过 %ds", countdown));
            countdown--;
            ViewTimer.schedule(this,1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are cancelled once the view leaves the window, so run does not fire on a
        // detached view.
        ViewTimer.cancel(this);
    }

    public interface OnAdvertisementChangeListener{

        /**
         * 广告状态发生改变
         *
         * @param param = true  点击了广告详情
         *              = false 点击了跳过或倒计时结束
         */
        void onAdvertisementAction(boolean param, AdvertisementView view);
    }
}

/*
 * Shows a single drawable image in a full-screen dialog and closes when that image is tapped. The
 * constructor sets the window flags, and initView inflates the layout, finds guideImage and
 * registers the click. showImage loads the resource into guideImage through ImageLoader2 and
 * returns the dialog for chaining. guideImage is assigned only in initView, so showImage relies on
 * initView having run first.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.zenlelix.supplychain.ui.R;

public class ImageGuideDialog extends BaseDialog implements View.OnClickListener {

    ImageView guideImage;

    public ImageGuideDialog(Context context) {
        super(context, R.style.DialogRelease);
        // Setting the full-screen flag hides the status bar while the guide is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.lay_guide_dialog, null));
        guideImage = findViewById(R.id.iv_guide);
        setOnClickListeners(this, new int[]{R.id.iv_guide});
        // Touches outside the content do not cancel the dialog, so tapping the image is the
        // intended way to close it.
        setCanceledOnTouchOutside(false);
        setPosition(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide: {
                // The guide image is the only registered view, so any click that reaches here
                // closes the dialog.
                ImageGuideDialog.this.dismiss();
            }
            break;
        }
    }


    /**
     * 显示图片
     *
     * @param imageRes 图片
     */
    public ImageGuideDialog showImage(@DrawableRes int imageRes) {

        ImageLoader2.getInstance().load(imageRes, guideImage, ImageLoader2.ImageSource.DRAWABLE);
        return this;
    }
}

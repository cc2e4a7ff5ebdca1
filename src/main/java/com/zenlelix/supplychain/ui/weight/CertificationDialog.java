/*
 * Shows a full-screen success or failure notice for company verification; its action button opens
 * OwnActivity with extras naming CompanyVerifyFragment. initView builds the views and routes four
 * ids to onClick, and showResult then sets the tip text, button label and image before returning
 * the dialog for chaining.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.own.CompanyVerifyFragment;
import com.zenlelix.supplychain.ui.own.OwnActivity;

/**
 * 认证结果弹框.
 */

public class CertificationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned in initView, so showResult only works once initView has run.
     */
    ImageView statusImage;
    TextView actionButton;
    TextView tipText;

    public CertificationDialog(Context context) {
        super(context, R.style.DialogRelease);
    }

    @Override
    protected void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lay_certification_dialog, null);
        setContentView(contentView);
        statusImage = contentView.findViewById(R.id.iv_bg);
        actionButton = contentView.findViewById(R.id.tv_button);
        tipText = contentView.findViewById(R.id.tv_tip);
        // rl_certification is registered too, but onClick has no branch for it, so a tap there
        // does nothing; touches outside the content do not cancel.
        setOnClickListeners(this, new int[]{R.id.iv_dismiss, R.id.rl_dialogg_bg, R.id.rl_certification, R.id.tv_button});
        setCanceledOnTouchOutside(false);
        setPadding(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_dismiss || id == R.id.rl_dialogg_bg) {
            dismiss();
        } else if (id == R.id.tv_button) {
            // Passes the key_ultimate_frag_jump marker and CompanyVerifyFragment's class as
            // extras, then dismisses the dialog once the activity is started.
            Intent intent=new Intent(getContext(), OwnActivity.class);
            intent.putExtra("what_ultimate_key","key_ultimate_frag_jump");
            intent.putExtra("ultimate_jump_class", CompanyVerifyFragment.class);
            getContext().startActivity(intent);
            dismiss();
        }
    }


    //根据认证结果设置提示
    public CertificationDialog showResult(boolean succee) {
        Log.i("123456","setSuccess: "+succee);
        if (succee){
            Log.i("123456","1setSuccess: "+succee);
            tipText.setText("您的公司资料认证成功");
            actionButton.setText("立即查看");
            ImageLoader2.getInstance().load(R.drawable.ic_cetification_successs,statusImage, ImageLoader2.ImageSource.DRAWABLE);
        }else {
            Log.i("123456","2setSuccess: "+succee);
            tipText.setText("认证失败,请提交资料重新认证");
            actionButton.setText("重新认证");
            ImageLoader2.getInstance().load(R.drawable.ic_cetification_fail,statusImage, ImageLoader2.ImageSource.DRAWABLE);
        }
        // Returns this so a caller can chain show() after choosing the result.
        return this;
    }
}

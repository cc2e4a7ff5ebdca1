/*
 * Full-screen dialog that offers a button leading to a goods detail page. The button starts
 * ShoppingAct with extras that pick GoodsDetailFrag, pass the type and post id, and mark the
 * source as "own_msg", and then it dismisses the dialog. Type and post id come from the chained
 * setters and must be set before the button is tapped, or their extras are null.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;

public class LeaveMsgDialog extends BaseDialog implements View.OnClickListener {


    private String type;
    private String postId;


    public LeaveMsgDialog(Context context) {
        super(context, R.style.DialogRelease);
    }

    @Override
    protected void initView() {
        // Touching outside does not cancel, so only the dismiss icon or the button closes the
        // dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.lay_leave_msg_dialog);
        // rl_dialogg_bg is registered, but the switch has no case for it, so a click on it leaves
        // the dialog open.
        setOnClickListeners(LeaveMsgDialog.this, new int[]{R.id.iv_dismiss, R.id.rl_dialogg_bg, R.id.tv_button});
        setPosition(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dismiss:
                this.dismiss();
                break;

            case R.id.tv_button: {
                Intent intent = new Intent(getContext(), ShoppingAct.class);
                intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
                // The fragment class itself is passed as a Serializable extra.
                intent.putExtra("ultimate_jump_class", GoodsDetailFrag.class);
                intent.putExtra("s_type", type);
                intent.putExtra("s_post_id", postId);
                intent.putExtra("s_from", "own_msg");
                getContext().startActivity(intent);
                dismiss();
                break;
            }
        }
    }

    public LeaveMsgDialog setType(String type) {
        this.type = type;
        return this;
    }

    public LeaveMsgDialog setPostId(String postId) {
        this.postId = postId;
        return this;
    }
}

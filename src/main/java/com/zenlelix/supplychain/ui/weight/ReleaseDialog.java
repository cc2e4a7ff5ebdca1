/*
 * Full-screen menu dialog with three destinations plus two ways to close. Each destination starts
 * ShoppingAct with extras that pick a fragment and then dismisses the dialog. The supply entry
 * opens ReleaseFrag with no position, demand opens ReleaseFrag with i_position 1, and record opens
 * OwnPostFrag with i_position 1. The X icon and the surrounding blank area only dismiss.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.ReleaseFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.own.OwnPostFrag;

public class ReleaseDialog extends BaseDialog implements View.OnClickListener {


    public ReleaseDialog(Context context) {
        super(context, R.style.DialogRelease);
    }

    @Override
    protected void initView() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.lay_release_dialog, null));

        // The five registered ids must match the cases below, or a click on the view does nothing.
        setOnClickListeners(ReleaseDialog.this, new int[]{R.id.iv_dismiss, R.id.lin_dialog_supply, R.id.lin_dialog_demand, R.id.lin_dialog_record, R.id.rl_dialogg_bg});

        // Outside touches are handled by the rl_dialogg_bg view instead of the window's cancel
        // behaviour.
        setCanceledOnTouchOutside(false);
        setPosition(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This case has no break and falls into the background case, so both close the dialog.
            case R.id.iv_dismiss:   //点X

            case R.id.rl_dialogg_bg: {  //点周围的空白
                this.dismiss();
            }
            break;

            // No i_position extra is put here, so ReleaseFrag gets whatever default the receiving
            // side uses for a missing key.
            case R.id.lin_dialog_supply: { //供应
                Intent intent = new Intent(getContext(), ShoppingAct.class);
                intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
                intent.putExtra("ultimate_jump_class", ReleaseFrag.class);
                getContext().startActivity(intent);
                dismiss();
            }
            break;

            case R.id.lin_dialog_demand: {     //需求
                Intent intent = new Intent(getContext(), ShoppingAct.class);
                intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
                intent.putExtra("ultimate_jump_class", ReleaseFrag.class);
                // i_position 1 tells the same ReleaseFrag to start on its demand position instead
                // of the supply one.
                intent.putExtra("i_position", 1);
                getContext().startActivity(intent);
                dismiss();
            }
            break;

            case R.id.lin_dialog_record: {   //采购记录
                Intent intent = new Intent(getContext(), ShoppingAct.class);
                intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
                // The purchase record reuses the post list fragment, also at position 1.
                intent.putExtra("ultimate_jump_class", OwnPostFrag.class);
                intent.putExtra("i_position", 1);
                getContext().startActivity(intent);
                dismiss();
            }
            break;
        }
    }
}

/*
 * A full-screen dialog that tells the user their grade by placing a grade icon inside a fixed line
 * of text. initView inflates the layout, stores the text view and closes the dialog on a tap of
 * the close icon or the background. setGrade picks one of nine icons by grade and draws it into
 * the text with an ImageSpan. gradeText is assigned only in initView, so setGrade must be called
 * after that has run.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.common.EmptyCheck;
import com.zenlelix.supplychain.ui.R;

public class GradeUpDialog extends BaseDialog implements View.OnClickListener {
    TextView gradeText;

    public GradeUpDialog(Context context) {
        super(context, R.style.DialogRelease);
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_grade_up_dialog, null);
        this.setContentView(view);
        gradeText = findViewById(R.id.tv_grade);

        // Both the close icon and the full-screen background dismiss the dialog through onClick.
        setOnClickListeners(this, new int[]{R.id.iv_dismiss, R.id.rl_dialogg_bg});
        // Touches outside the window do not cancel the dialog; because the window fills the
        // screen, the background tap does that job instead.
        setCanceledOnTouchOutside(false);
        // Position 0,0 together with match-parent width and height makes the dialog cover the
        // whole screen.
        setPosition(0, 0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.iv_dismiss || vid == R.id.rl_dialogg_bg) {
            dismiss();
        }
    }

    public GradeUpDialog setGrade(int grade){
        if(!EmptyCheck.isEmpty(new Object[]{Integer.valueOf(grade)})){
            Drawable drawable;
            // Grades 1 to 9 each map to their own icon; any other value, such as 0 or 12, falls
            // back to the level-1 icon.
            switch (grade){
                case 1:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v1);
                    break;
                case 2:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v2);
                    break;
                case 3:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v3);
                    break;
                case 4:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v4);
                    break;
                case 5:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v5);
                    break;
                case 6:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v6);
                    break;
                case 7:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v7);
                    break;
                case 8:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v8);
                    break;
                case 9:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v9);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.ic_user_v1);
                    break;
            }

            SpannableString spanString = new SpannableString("您目前是优质用户");
            // The icon is drawn at the size given by these 30 by 30 pixel bounds.
            drawable.setBounds(0, 0, 30, 30);
            ImageSpan span = new ImageSpan(drawable);
            // The span covers characters 4 and 5 (the end index 6 is exclusive), so the icon is
            // drawn in place of those two characters.
            spanString.setSpan(span, 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            gradeText.setText(spanString);
        }
        // Returns the dialog so the call can be chained, for example before show.
        return this;
    }
}

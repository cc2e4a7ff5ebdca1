/*
 * Second registration step: takes the mobile and captcha from its own arguments, adds password,
 * nickname and an optional avatar, and passes all five to InterestTagFragment. Tapping the avatar
 * opens a menu; the choice asks LoginPermissions for camera or storage permission, and
 * LoginPermissions calls back the package-private methods below. onActivityResult then stores the
 * picked or shot path in avatarPath and shows it.
 */
package com.zenlelix.supplychain.ui.loginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.dialog.MenuDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.common.ManifestMeta;
import com.quavitec.util.DataUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;

/**
 * 注册第二步:设置密码、昵称和头像,再选择感兴趣的品类({@link InterestTagFragment})
 */
public class RegisterCompleteFragment extends BaseFragment implements View.OnClickListener, MenuDialog.OnMenuItemClickListener {

    /**
     * 头像本地路径,未设置时为null
     */
    private String avatarPath;
    /**
     * The target file of the camera; it is set right before takePhoto and copied into avatarPath
     * on the photo result.
     */
    private String photoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_register_complete;
    }

    @Override
    protected void initView() {
        setBarTitle("完善资料");
        // Here the name field comes first, so the lengths 1 and 6 go to name and password.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_register_name), (TextView) findView(R.id.et_register_pwd)},
                new int[]{1, 6}, findView(R.id.btn_register_next));
        ViewUtil.setBackground(findView(R.id.btn_register_next), ViewUtil.createShape(getResColor(R.color.color_24c360), 96),
                null, null, ViewUtil.createShape(getResColor(R.color.color_cccccc), 96));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setOnClickListenerByIds(this, R.id.iv_register_avatar, R.id.btn_register_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_avatar:
                MenuDialog.showMenu(getContext(), this);
                break;
            case R.id.btn_register_next:
                // The five keys and values pair by index; s_mobile and s_captcha are forwarded
                // unchanged from this fragment's arguments.
                startFragmentForResult(new InterestTagFragment().withArguments(
                        new String[]{"s_mobile", "s_pwd", "s_user_name", "s_user_avatar", "s_captcha"},
                        new Object[]{readArguments("s_mobile").get("s_mobile"), getViewText(R.id.et_register_pwd),
                                getViewText(R.id.et_register_name), DataUtil.toStr(avatarPath), readArguments("s_captcha").get("s_captcha")}), 1);
                break;
        }
    }

    @Override
    public void onMenuItemClick(MenuDialog dialog, MenuDialog.MenuItem item, TextView view, int position, Object extras) {
        // 0 拍照, 1 相册
        if (position == 0) {
            // Position 0 asks for the camera; any other position asks for storage.
            LoginPermissions.requestCameraPermission(this);
        } else {
            LoginPermissions.requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Super runs first, then LoginPermissions maps the result onto the callbacks below.
        LoginPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results keep the current avatar.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 563) {
            // Only the first pickImage entry is used, matching the single-pick album request.
            avatarPath = data.getStringArrayListExtra("pickImage").get(0);
        } else if (requestCode == ManifestMeta.REQUEST_TAKE_PHOTO) {
            avatarPath = photoPath;
        } else {
            // Other request codes return without reloading the avatar view.
            return;
        }
        ImageLoader2.getInstance().load(avatarPath, (ImageView) findView(R.id.iv_register_avatar), ImageLoader2.ImageSource.STORAGE);
    }

    /**
     * 存储权限已获取:打开相册(LoginPermissions)
     */
    void openAlbum() {
        Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
        intent.putExtra("b_isSingle", true);
        // 563 must match the album branch of onActivityResult.
        startActivityForResult(intent, 563);
    }

    /**
     * 相机权限已获取:拍照(LoginPermissions)
     */
    void attachPresenter() {
        // photoPath is set before the camera launches because the photo branch reads it instead of
        // the Intent.
        photoPath = FileUtil.createFile(System.currentTimeMillis() + ".png", true);
        ManifestMeta.takePhoto(this, photoPath);
    }

    /**
     * 相机权限被拒绝且不再询问(LoginPermissions)
     */
    void onCameraNeverAskAgain() {
        // The camera and 内存卡 callbacks share two format strings, one for denied and one for
        // forbidden.
        logMessage(getString(R.string.BZText_format_permission_forbidden, "相机"));
    }

    /**
     * 相机权限被拒绝(LoginPermissions)
     */
    void popChildBackStack() {
        logMessage(getString(R.string.BZText_format_permission_denied, "相机"));
    }

    /**
     * 存储权限被拒绝且不再询问(LoginPermissions)
     */
    void updateAppBar() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    /**
     * 存储权限被拒绝(LoginPermissions)
     */
    void initBase() {
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }
}

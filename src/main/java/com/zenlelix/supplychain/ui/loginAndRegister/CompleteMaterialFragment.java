/*
 * Collects phone, password, nickname and avatar, then hands them with s_open_id, s_login_type and
 * s_access_token to InterestTagFragment. Tapping the avatar opens a menu; the choice asks
 * LoginPermissionHelper for camera or storage permission, and the helper calls back the
 * package-private methods below. A granted permission starts the camera or album, and
 * onActivityResult stores the resulting path in avatarPath and shows it.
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
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.util.DataUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.InputUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.weight.ImageSaver;

import java.util.Map;

/**
 * QQ/微信新账号完善资料:手机号、密码、昵称和头像,再选择感兴趣的品类({@link InterestTagFragment})
 */
public class CompleteMaterialFragment extends BaseFragment implements View.OnClickListener, MenuDialog.OnMenuItemClickListener {

    /**
     * 选择的头像本地路径;未选择时用第三方头像保存的文件(ImageSaver写在头像View的tag中)
     */
    private String avatarPath;
    /**
     * The file the camera is asked to write to; it is set just before takePhoto and copied into
     * avatarPath on the photo result.
     */
    private String photoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_complete_material;
    }

    @Override
    protected void initView() {
        setBarTitle("完善资料");
        Map<String, String> args = readArguments("s_user_name", "s_profile_image_url");
        setViewText(findView(R.id.et_material_name), args.get("s_user_name"));
        if (!EmptyCheck.isEmpty(args.get("s_profile_image_url"))) {
            // The file name comes from the current time in milliseconds, so repeated saves get
            // distinct files.
            new ImageSaver(getContext(), (ImageView) findView(R.id.iv_material_avatar))
                    .loadImage(System.currentTimeMillis() + ".png", args.get("s_profile_image_url"));
        }
        // Ties the next button to the phone, password and name fields with the lengths 11, 6 and
        // 1, paired by position.
        InputUtil.bindEnableByLength(new TextView[]{(TextView) findView(R.id.et_material_phone), (TextView) findView(R.id.et_material_pwd),
                (TextView) findView(R.id.et_material_name)}, new int[]{11, 6, 1}, findView(R.id.btn_material_next));
        ViewUtil.setBackground(findView(R.id.btn_material_next), ViewUtil.createShape(getResColor(R.color.color_24c360), 96),
                null, null, ViewUtil.createShape(getResColor(R.color.color_cccccc), 96));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setOnClickListenerByIds(this, R.id.iv_material_avatar, R.id.btn_material_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_material_avatar:
                MenuDialog.showMenu(getContext(), this);
                break;
            case R.id.btn_material_next:
                Map<String, String> args = readArguments("s_open_id", "s_login_type", "s_access_token");
                // A picked or shot photo wins; otherwise the path ImageSaver left in the avatar
                // view's tag, keyed by the view id, is used.
                String avatar = avatarPath != null ? avatarPath : DataUtil.toStr(findView(R.id.iv_material_avatar).getTag(R.id.iv_material_avatar));
                // The seven keys and values pair by index, so a new argument must go at the same
                // place in both arrays.
                startFragmentForResult(new InterestTagFragment().withArguments(
                        new String[]{"s_mobile", "s_pwd", "s_user_name", "s_user_avatar", "s_open_id", "s_login_type", "s_access_token"},
                        new Object[]{getViewText(R.id.et_material_phone), getViewText(R.id.et_material_pwd), getViewText(R.id.et_material_name), avatar,
                                args.get("s_open_id"), args.get("s_login_type"), args.get("s_access_token")}), 1);
                break;
        }
    }

    /**
     * Any position other than 0 is treated as the album choice.
     */
    @Override
    public void onMenuItemClick(MenuDialog dialog, MenuDialog.MenuItem item, TextView view, int position, Object extras) {
        // 0 拍照, 1 相册
        if (position == 0) {
            LoginPermissionHelper.requestCameraPermission(this);
        } else {
            LoginPermissionHelper.requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Super runs first; the helper then maps the request code and grant results onto the
        // granted, denied and never-ask-again methods below.
        LoginPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo leaves the previous avatar in place.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 563) {
            // The album was opened in single mode, so only the first pickImage entry is taken.
            avatarPath = data.getStringArrayListExtra("pickImage").get(0);
        } else if (requestCode == ManifestMeta.REQUEST_TAKE_PHOTO) {
            avatarPath = photoPath;
        } else {
            // Other request codes end here, so the avatar view is not reloaded.
            return;
        }
        ImageLoader2.getInstance().load(avatarPath, (ImageView) findView(R.id.iv_material_avatar), ImageLoader2.ImageSource.STORAGE);
    }

    /**
     * 存储权限已获取:打开相册(LoginPermissionHelper)
     */
    void initBase() {
        Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
        intent.putExtra("b_isSingle", true);
        // 563 must match the album branch of onActivityResult.
        startActivityForResult(intent, 563);
    }

    /**
     * 相机权限已获取:拍照(LoginPermissionHelper)
     */
    void popChildBackStack() {
        // The path is recorded before the camera starts because the photo branch of
        // onActivityResult reads photoPath, not the returned Intent.
        photoPath = FileUtil.createFile(System.currentTimeMillis() + ".png", true);
        ManifestMeta.takePhoto(this, photoPath);
    }

    /**
     * Shows the denied format string with 相机 filled in; the never-ask-again variant below uses the
     * forbidden string.
     */
    void onCameraPermissionDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "相机"));
    }

    void onCameraPermissionNeverAskAgain() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "相机"));
    }

    /**
     * 存储权限被拒绝(LoginPermissionHelper)
     */
    void attachPresenter() {
        // The same denied string as the camera case, with 内存卡 as the subject.
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    /**
     * 存储权限被拒绝且不再询问(LoginPermissionHelper)
     */
    void updateAppBar() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }
}

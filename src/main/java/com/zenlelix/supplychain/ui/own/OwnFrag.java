/*
 * Builds the user's "own" profile screen: item counts, a membership level with a progress bar, the
 * company certification label, rows that open other screens, and an app update check. Every
 * network answer arrives in onResult and is split by request code: 1 for the counts, 2 for the
 * level table, 3 for the version check, and the default branch for the user info fields. A newer
 * server version opens a CommonDialog, whose positive button goes through StoragePermissionHelper3
 * to downloadApk. The download shows loading dialog 2 with a percentage, and the finished APK is
 * installed only when its package name and signature set match the installed app; otherwise it is
 * deleted. companyState and userId are cached from the user info answer for later clicks.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageConfig;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ManifestMeta;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.util.DataUtil;
import com.quavitec.util.FileUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.AppInfoUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.CompanyDetailFragment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotations mark the storage callbacks, but the calls into
 * showStorageDenied, showStorageNeverAskAgain and downloadApk shown here come from
 * StoragePermissionHelper3. The fragment is also its own click, page, download, dialog-dismiss and
 * dialog-button listener.
 */
@RuntimePermissions
public class OwnFrag extends BaseRequestFragment implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener, View.OnClickListener, RequestBuilder.DownloadListener, CommonDialog.OnButtonClickListener
{

    private int tabIndex = 1;

    /**
     * Set from company_state in the user info answer. Its values drive the label text: 1
     * certified, 2 pending review, 3 not certified, 4 rejected.
     */
    private int companyState;

    /**
     * Set from user_id in the user info answer and passed as s_user_id to the company detail and
     * level screens. It stays null until that answer arrives.
     */
    private String userId;

    @Override
    protected boolean isBackEnabled()
    {
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.lay_own;
    }

    @Override
    protected void initView()
    {
        getFlexibleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);
        // Every listed view routes to onClick, which tells them apart by view id.
        setOnClickListeners(this, findView(R.id.lin_own_collect), findView(R.id.lin_own_attention), findView(R.id.lin_own_company_detail), findView(R.id.lin_own_footprint), findView(R.id.tv_setting), findView(R.id.lin_own_add_person), findView(R.id.lin_own_leave), findView(R.id.tv_own_right_arrow), findView(R.id.lin_own_post), findView(R.id.lin_own_logistics), findView(R.id.lin_own_accout_bind), findView(R.id.lin_own_certification), findView(R.id.lin_own_feed_back), findView(R.id.lin_own_interest_tag), findView(R.id.iv_img), findView(R.id.tv_own_sign_in));

        // Asks for the latest version with app_type 1. The trailing 3 is the request code, so the
        // answer lands in case 3 below.
        request(ApiUrls.buildUrl("getAppVersion"), 1, new ParamMap(new String[] { "app_type" }, new String[] { "1" }), 3);

    }

    @Override
    public void onResult(String result, int requestCode, Object... extra)
    {
        switch (requestCode)
        {
        case 1:
            // Counts answer from onResume: favorites, follows and history, each shown as received.
            Map<String, Object> map = (Map<String, Object>) JsonUtil.parse(result).get("result");
            setViewText(findView(R.id.tv_own_collect_count), map.get("favorites_count"));

            setViewText(findView(R.id.tv_own_follow_count), map.get("follow_count"));

            setViewText(findView(R.id.tv_own_history_count), map.get("history_count"));

            break;
        case 2:
            Map<String, Object> dataMap = (Map<String, Object>) JsonUtil.parse(result).get("result");
            List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("user_group_list");
            Map<String, Object> firstMap = list.get(0);

            // Default text for the next-level label: the last group's sign with "L" removed, e.g.
            // "L5" becomes "5". A matching group in the loop below overwrites it.
            setViewText(R.id.tv_own_lv_next, DataUtil.asString(list.get(list.size() - 1).get("group_sign")).replace("L", ""));

            for (int i = 0; i < list.size(); i++)
            {
                // The user's points must fall inside a group's inclusive range
                // [integral_num_start, integral_num_end]. The loop never breaks, so if two ranges
                // share a boundary value, the later group wins.
                if (DataUtil.toInt(dataMap.get("user_integral_num")) >= DataUtil.toInt(list.get(i).get("integral_num_start")) && DataUtil.toInt(dataMap.get("user_integral_num")) <= DataUtil.toInt(list.get(i).get("integral_num_end")))
                {
                    int serial = DataUtil.toInt(list.get(i).get("group_sign"));
                    setViewText(R.id.tv_own_lv, "V" + serial);

                    // In the top group there is no next level, so both labels show the same level.
                    if (i == list.size() - 1)
                    {
                        setViewText(R.id.tv_own_lv_next, "V" + serial);
                    }
                    else
                    {
                        setViewText(R.id.tv_own_lv_next, "V" + (serial + 1));
                    }

                    // Progress is measured within the current band only. Example: start 100, end
                    // 500, points 250 gives max 400 and progress 150.
                    int progress = DataUtil.toInt(dataMap.get("user_integral_num")) - DataUtil.toInt(list.get(i).get("integral_num_start"));
                    int max = DataUtil.toInt(list.get(i).get("integral_num_end")) - DataUtil.toInt(list.get(i).get("integral_num_start"));
                    ProgressBar mProgressBar = findView(R.id.own_progressBar);
                    mProgressBar.setMax(max);
                    mProgressBar.setProgress(progress);
                }
            }
            break;
        case 3:
            Map<String, Object> appUpdateMap = JsonUtil.toMap(JsonUtil.toMap(result).get("result"));
            String newVersion = DataUtil.asString(appUpdateMap.get("app_version"));
            // The dialog appears only when the server's version is newer than the installed
            // version name, compared part by part as numbers.
            if (compareVersions(newVersion, AppInfoUtil.getVersionName(getContext())) > 0)
            {
                // app_url is stored as the dialog's data and comes back in onButtonClick, where it
                // is appended to the base URL.
                CommonDialog alert = new CommonDialog(getContext()).setTitle("发现新版本").setData(appUpdateMap.get("app_url")).setOnButtonClickListener(this);
                // A forced update is signalled when app_force_update reads "1" as a string. It
                // gets a single button and force mode.
                if (String.valueOf(appUpdateMap.get("app_force_update")).equals("1"))
                {
                    alert.setSingleButton(true);
                    alert.setMessage("请立即更新");
                    alert.setForceMode(true);
                    // swallow every key so a forced update cannot be dismissed
                    alert.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            return true;
                        }
                    });
                }
                else
                {
                    alert.setMessage("是否立即更新?");
                }
                // Shown as dialog id 1 with this prebuilt alert, so onCreateDialog's loading
                // dialog is not used for it.
                showDialog(1, alert);
            }
            break;
        default:
            Map<String, Object> userInfoMap = (Map<String, Object>) JsonUtil.parse(result).get("result");
            // An empty company name shows a "company name not set" placeholder.
            if (EmptyCheck.isEmpty(userInfoMap.get("company_name")))
            {
                setViewText(findView(R.id.tv_name), "未设置公司名称");
            }
            else
            {
                setViewText(findView(R.id.tv_name), userInfoMap.get("company_name"));
            }
            // The default avatar serves as both the placeholder and the error image.
            ImageLoader2.getInstance().display(userInfoMap.get("user_avatar"), (ImageView) findView(R.id.iv_img), ImageLoader2.ImageSource.HTTP, new ImageConfig(getContext()), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar);

            companyState = DataUtil.toInt(userInfoMap.get("company_state"));

            if (companyState == 1)
            {
                setViewText(R.id.tv_own_certifition_item, "已认证");
                setViewTextColor(R.id.tv_own_certifition_item, getResColor(R.color.color_24c360));
            }
            else
            {
                // For any state other than 1, the label turns grey. A value outside 2 to 4 keeps
                // the label's previous text.
                if (companyState == 2)
                {
                    setViewText(R.id.tv_own_certifition_item, "待审核");
                }

                if (companyState == 3)
                {
                    setViewText(R.id.tv_own_certifition_item, "未认证");
                }

                if (companyState == 4)
                {
                    setViewText(R.id.tv_own_certifition_item, "已驳回");
                }

                setViewTextColor(R.id.tv_own_certifition_item, getResColor(R.color.color_999999));
            }

            // The verified badge is shown only when company_state reads "1" as a string.
            if (DataUtil.asString(userInfoMap.get("company_state")).equals("1"))
            {
                setViewVisibility(findView(R.id.iv_verified), View.VISIBLE);
            }
            else
            {
                setViewVisibility(findView(R.id.iv_verified), View.GONE);

            }

            userId = DataUtil.asString(userInfoMap.get("user_id"));

        }

    }

    @Override
    public void onDownloadStart()
    {

    }

    /**
     * Failures are ignored, so a failed request leaves the views as they were.
     */
    @Override
    public void showFailure(String result, int requestCode, Object... extra)
    {

    }

    @Override
    public void loadData()
    {
        // Sent without a request code; its answer carries the user info fields that the default
        // branch of onResult reads.
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[] { "user_token" }, new String[] { getUserToken() }));
        // The level table answer uses request code 2.
        request(ApiUrls.buildUrl("userGroupList"), new ParamMap(new String[] { "user_token" }, new String[] { getUserToken() }), 2);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The counts are fetched again every time the fragment resumes, with request code 1.
        request(ApiUrls.buildUrl("userMoreCount"), new ParamMap(new String[] { "user_token" }, new String[] { getUserToken() }), 1);
    }

    @Override
    public void onClick(View v)
    {

        // Every click needs a user token. Without one the user is logged out and no screen opens.
        if (EmptyCheck.isEmpty(getUserToken()))
        {
            logout();
            return;
        }
        switch (v.getId())
        {
        case R.id.tv_own_sign_in:
            // Each row opens OwnActivity with the jump key and the fragment class to show. The
            // right arrow row instead uses CompanyActivity and also passes userId.
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", SignInFrag.class }, false);
            break;
        case R.id.iv_img:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", CompanyInformationFrag.class }, false);
            break;
        case R.id.lin_own_company_detail:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", CompanyInformationFrag.class }, false);

            break;
        case R.id.lin_own_certification:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", CompanyVerifyFragment.class }, false);
            break;
        case R.id.lin_own_logistics:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", MyLogisticsFrag.class }, false);
            break;
        case R.id.lin_own_post:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", OwnPostFrag.class }, false);
            break;
        case R.id.tv_own_right_arrow:
            launchActivity(CompanyActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_user_id" }, new Object[] { "key_ultimate_frag_jump", CompanyDetailFragment.class, userId }, false);
            break;
        case R.id.lin_own_leave:
            // Opens a web page at baseUrl plus "/mobile/own/level" with b_web_close false, passing
            // userId.
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_web_load_url", "b_web_close", "s_user_id" }, new Object[] { "key_ultimate_frag_jump", WebViewFragment.class, String.format("%s%s", ApiUrls.baseUrl, "/mobile/own/level"), false, userId }, false);
            break;
        case R.id.lin_own_footprint:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", FootprintFrag.class }, false);
            break;
        case R.id.lin_own_add_person:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", ContactsFrag.class }, false);
            break;
        case R.id.tv_setting:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", SettingFrag.class }, false);
            break;
        case R.id.lin_own_attention:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", FollowedCompanyFrag.class }, false);
            break;
        case R.id.lin_own_accout_bind:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", BindAccountFrag.class }, false);
            break;
        case R.id.lin_own_feed_back:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", HelpFeedbackFragment.class }, false);
            break;
        case R.id.lin_own_interest_tag:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", InterestTagFragment.class }, false);
            break;
        case R.id.lin_own_collect:
            launchActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", CollectFrag.class }, false);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

        // Switching pages only checks the token and logs out when it is empty.
        if (EmptyCheck.isEmpty(getUserToken()))
        {
            logout();
            return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onButtonClick(View v, Object data, int position)
    {
        // Only the positive button acts: it downloads base URL plus app_url, through the storage
        // permission check. The negative button just closes the dialog.
        if (v.getId() == R.id.btn_positive)
        {
            StoragePermissionHelper3.saveWithStoragePermission(this, ApiUrls.getBaseUrl() + DataUtil.asString(data));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle savedInstanceState, Object extra)
    {
        // Builds the dialog for ids requested without an instance, which here is downloadApk's
        // showDialog(2). It cannot be cancelled by the user, and its dismissal cancels this
        // fragment's requests through onDismiss.
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setDismissListener(this);
        dialog.setCancelable(false);
        dialog.setMode(LoadingDialog.Mode.DOWNLOAD);
        return dialog;
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle savedInstanceState, Object extra)
    {
        // Resets the percentage each time the download dialog is shown.
        if (id == 2)
        {
            ((LoadingDialog) dialog).setProgressText("0%");
        }
    }

    @Override
    public void onDownloadProgress(Object[] params)
    {
        // params[2] is taken as bytes received and params[3] as the total; long division
        // truncates. Example: 2,500,000 of 10,000,000 shows "25%".
        if (getDialog(2) != null)
        {
            ((LoadingDialog) getDialog(2)).setProgressText(((long) params[2]) * 100 / ((long) params[3]) + "%");
        }
    }

    @Override
    public void onDownloadComplete(String filePath, Object extra)
    {
        File apk = new File(filePath);
        // An APK that fails the signature match is deleted instead of installed.
        if (isSignedLikeThisApp(apk))
        {
            ManifestMeta.installApk(getContext(), apk);
        }
        else
        {
            apk.delete();
        }
        // The dialog closes whether the APK was installed or deleted.
        dismissDialog(2);
    }

    /**
     * The archive must be readable, carry at least one signature, and have this app's package
     * name. Signatures are then compared as sets, so their order does not matter. If the installed
     * package cannot be found, the check fails.
     */
    private boolean isSignedLikeThisApp(File apk)
    {
        PackageManager pm = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !packageName.equals(archive.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Splits both versions on dots, treats missing parts as 0, and returns the first non-zero part
     * difference. Examples: "1.10" vs "1.9" gives 1, so it is newer; "2.0" vs "2" gives 0.
     */
    private static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = (i < x.length ? DataUtil.toInt(x[i]) : 0) - (i < y.length ? DataUtil.toInt(y[i]) : 0);
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }

    @Override
    public void onDownloadFailed()
    {
        dismissDialog(2);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Dismissing the loading dialog, after a completed or failed download, cancels any
        // requests this fragment still has running.
        RequestBuilder.cancel(this);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage event)
    {
        super.onReceivedEventMessageWithMain(event);
        // Only events addressed to this class are handled. Flag 74040 reloads the user info and
        // the level table.
        if (event.matchesClassName(this))
        {
            switch (event.getFlag())
            {
            case 74040:
                loadData();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result; the helper acts only on its own request code, 10.
        StoragePermissionHelper3.onStoragePermissionResult(this, requestCode, grantResults);

    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    void showStorageDenied()
    {
        // The "内存卡" argument means memory card, used as the permission name in the message.
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    void showStorageNeverAskAgain()
    {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    void downloadApk(String url)
    {
        // Shows loading dialog 2 before starting, so the progress and completion callbacks have a
        // dialog to update and dismiss.
        showDialog(2);
        // Saves to update_package.apk, with this fragment as all three listeners. The fragment is
        // also the extra passed to start.
        RequestBuilder.download(this, this, this, FileUtil.getFile("update_package.apk", true, FileUtil.Type.FILE)).start(url, (Object) this);
    }

}

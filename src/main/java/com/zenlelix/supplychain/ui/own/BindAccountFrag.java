/*
 * Shows whether the user's QQ and WeChat logins are bound, and binds or unbinds one when its row
 * is tapped. loadData fetches userInfo with request code 1. For that code, onResult reads the qq
 * and weixin flags from other_login into qqBound and weChatBound and updates both labels. A tap
 * runs Umeng authorization for that platform. On completion the current flag picks either
 * unbinding (delUserOtherLogin, code 3, plus deleteOauth) or binding (addUserOtherLogin, code 2),
 * both sending the platform's access token and openid. Codes 2 and 3 show the server message and
 * reload, so the flags follow the server.
 */
package com.zenlelix.supplychain.ui.own;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.Map;

public class BindAccountFrag extends BaseRequestFragment implements View.OnClickListener {
    /**
     * "1" means bound; before the first user info response these are null, and authorize then
     * treats the platform as unbound.
     */
    private String qqBound;
    private String weChatBound;

    @Override
    public void onResult(String json, int requestCode, Object... args) {
        switch (requestCode) {
            case 1://用户信息获取
                // other_login holds a JSON string of its own, which is parsed again for each
                // platform's flag.
                Map map=(Map) JsonUtil.parseMap(json).get("result");
                qqBound =DataUtil.toStr(JsonUtil.parseMap(DataUtil.toStr(map.get("other_login"))).get("qq"));
                weChatBound =DataUtil.toStr(JsonUtil.parseMap(DataUtil.toStr(map.get("other_login"))).get("weixin"));
                // Bound labels use color_333333 and unbound ones color_999999, so the text and the
                // color change together.
                if (qqBound.equals("1")){
                    setViewText(R.id.tv_bind_qq_certification,"已绑定");
                    setViewTextColor(R.id.tv_bind_qq_certification, ContextCompat.getColor(getContext(),R.color.color_333333));
                }else {
                    setViewTextColor(R.id.tv_bind_qq_certification, ContextCompat.getColor(getContext(),R.color.color_999999));
                    setViewText(R.id.tv_bind_qq_certification,"未绑定");
                }

                if (weChatBound.equals("1")){
                    setViewText(R.id.tv_bind_weChat_certification,"已绑定");
                    setViewTextColor(R.id.tv_bind_weChat_certification, ContextCompat.getColor(getContext(),R.color.color_333333));
                }else {
                    setViewTextColor(R.id.tv_bind_weChat_certification, ContextCompat.getColor(getContext(),R.color.color_999999));
                    setViewText(R.id.tv_bind_weChat_certification,"未绑定");
                }
                break;
            // Bind (2) and unbind (3) responses both show the server's msg and call loadData,
            // which refreshes the flags before the next tap.
            case 2:
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                loadData();
                break;
            case 3:
                logMessage(DataUtil.toStr(JsonUtil.parseMap(json).get("msg")));
                loadData();
                break;
        }
    }

    @Override
    protected void initView() {
        setBarTitle("账号绑定");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setOnClickListenerByIds(this, R.id.lin_qq, R.id.lin_we_chat);
    }

    @Override
    public void loadData() {
        // Only the user token is sent; the response comes back to onResult under code 1.
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_qq:
                authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.lin_we_chat:
                authorize(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    private void authorize(final SHARE_MEDIA platform) {
        UMShareConfig config = new UMShareConfig();
        // Authorization is forced when fetching user info, so the returned map has the accessToken
        // and openid that the bind and unbind requests send.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getContext()).setShareConfig(config);
        UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // The platform is told apart by the string form of SHARE_MEDIA, "QQ" or "WEIXIN";
                // any other value sends no request.
                String strSM = DataUtil.toStr(share_media);
                if (strSM.equals("QQ")) {//qq
                    // Calling equals on the literal keeps a still-null flag from throwing and
                    // sends it down the bind path.
                    if ("1".equals(BindAccountFrag.this.qqBound)){
                        // Unbinding sends user_token, access_token, openid and login "qq" under
                        // code 3.
                        request(ApiUrls.buildUrl("delUserOtherLogin"), new ParamMap(new String[]{"user_token","access_token","openid","login"}, new String[]{getUserToken(),DataUtil.toStr(map.get("accessToken")),DataUtil.toStr(map.get("openid")),"qq"}), 3);
                        // The local Umeng authorization is also deleted; its listener is empty, so
                        // the outcome is not reported.
                        UMShareAPI.get(getContext()).deleteOauth(getActivity(), platform, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int action) {
                            }
                        });
                    }else {
                        // Binding sends the same four parameters, with code 2.
                        request(ApiUrls.buildUrl("addUserOtherLogin"), new ParamMap(new String[]{"user_token","access_token","openid","login"}, new String[]{getUserToken(),DataUtil.toStr(map.get("accessToken")),DataUtil.toStr(map.get("openid")),"qq"}), 2);
                    }
                } else if (strSM.equals("WEIXIN")) {//微信授权
                    // WeChat follows the same choice, with login "weixin" in both requests.
                    if ("1".equals(BindAccountFrag.this.weChatBound)){
                        request(ApiUrls.buildUrl("delUserOtherLogin"), new ParamMap(new String[]{"user_token","access_token","openid","login"}, new String[]{getUserToken(),DataUtil.toStr(map.get("accessToken")),DataUtil.toStr(map.get("openid")),"weixin"}), 3);
                        UMShareAPI.get(getContext()).deleteOauth(getActivity(), platform, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int action) {
                            }
                        });
                    }else {
                        request(ApiUrls.buildUrl("addUserOtherLogin"), new ParamMap(new String[]{"user_token","access_token","openid","login"}, new String[]{getUserToken(),DataUtil.toStr(map.get("accessToken")),DataUtil.toStr(map.get("openid")),"weixin"}), 2);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // An error or a cancel only logs a message, and no request is sent, so the flags
                // stay as they were.
                logMessage("绑定失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                logMessage("取消绑定");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_bind_account;
    }

}

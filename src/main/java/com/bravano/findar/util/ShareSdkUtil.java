/*
 * Starts shares through ShareSDK. Three methods fill a OnekeyShare and show its platform picker:
 * one with fixed sample text and a local image, one with a bare image, and one with a webpage
 * link. shareLink instead fills Platform.ShareParams and shares straight to the platform it is
 * given, with no dialog. Each call builds its own share object, so nothing is kept between calls.
 */
package com.bravano.findar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bravano.findar.R;

public class ShareSdkUtil {

    public static void showShare(Context context, String logoImageUrl) {

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(context.getString(R.string.share));
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("我是分享文本");
        oks.setImagePath(logoImageUrl);//确保SDcard下面存在此张图片
        oks.setUrl("http://sharesdk.cn");
        oks.setComment("我是测试评论文本");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");

        oks.show(context);
    }

    public static void shareSnapshot(Context context, String path) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(path);
        oks.show(context);
    }

    public static void shareLink(Context context, Platform platform, String title, String content, String url, Bitmap bmp, String logoImageHttpUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setShareType(Platform.SHARE_WEBPAGE);

        sp.setTitle(title);
        sp.setText(content + " " + url);
        sp.setSite(title);
        sp.setSiteUrl(url);

        sp.setTitleUrl(url); // 标题的超链接

        // Without a remote logo, bmp is sent as image data together with the icon URL from
        // resources; with one, only that URL is set and bmp is not used.
        if (TextUtils.isEmpty(logoImageHttpUrl)) {
            sp.setImageData(bmp);
            //设置icon
            sp.setImageUrl(context.getResources().getString(R.string.share_icon_url));
        } else {
            sp.setImageUrl(logoImageHttpUrl);
        }

        // This replaces the text set above: Sina Weibo gets the link folded into the text, while
        // other platforms get bare content plus a separate URL field.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            sp.setText(content + " " + url);
        } else {
            sp.setText(content);
            sp.setUrl(url);
        }

        platform.share(sp);
    }

    public static void oneKeyShareLink(Context context, String title, String content, String url, String logoImageHttpUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setType(Platform.SHARE_WEBPAGE);
        oks.setTitle(title);
        oks.setText(content);
        oks.setUrl(url);
        // The launcher icon is sent as image data alongside the given remote image URL.
        oks.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        oks.setImageUrl(logoImageHttpUrl);
        oks.setSite(url);
        oks.setTitleUrl(url); // 标题的超链接
        oks.setSiteUrl(url);

        oks.show(context);
    }
}

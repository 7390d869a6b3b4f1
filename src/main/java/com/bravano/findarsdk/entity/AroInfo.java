/*
 * Holds one ARO item as string fields plus one int, so it can be passed between Android components
 * as a Parcelable. writeToParcel writes every field in a fixed order and the Parcel constructor
 * reads them back in that same order; CREATOR builds new instances through that constructor. That
 * order is the rule to keep: a field added, removed or moved must change both lists at the same
 * position, or every later field gets the wrong value. Equality depends only on aroId.
 */
package com.bravano.findarsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AroInfo类 用扫描Code获取到的信息(点AR，视频AR，动AR，SNSAR)
 * 由于扫描code后的4种AROID的所得情报不同,所以此类使用在第一次检索AROID时使用
 * 在第二次检索检索AROID时使用AR这个类
 */
public class AroInfo implements Parcelable {

    // ARO_ID由内容编辑者生成时作为ARO的固有编码
    public String aroId;
    /**
     * 文件名或文本
     */
    public String aroName;

    /**
     * ARO类型 （1：文本 4：图片 5：音频 100：视频）
     */
    public String aroType;

    /**
     * ARO的URL MD5码
     */
    public String aroURL;

    /**
     * 缩略图URL
     */
    public String thumbnailURL;

    /**
     * 视频/音频AR的长度
     */
    public String duration;

    /**
     * SNS消息的跳转URL
     */
    public String linkAddress;

    /**
     * SNS消息的文本
     */
    public String linkMessage;

    /**
     * 摇一摇活动文本
     */
    public String snsMessage;

    /**
     * 发布到SNS的时间
     */
    public String releaseTo;

    /**
     * ARO拥有的评论内容
     */
    public String comment;

    /**
     * ARO的更新时间
     */
    public String updateTime;

    /**
     * ARO是否公开（0：不公开  1：公开）
     */
    public String isShare = "1";

    /**
     * (0: 不公开 删除目录中的文件
     * 1：公开 获取到文件下载到目录中)
     */
    public String isPublic = "1";

    /**
     * (删除设置 0：不删除 1：删除）
     * md5与服务器校验时使用
     */
    public String isDelete = "0";

    /**
     * 上次WebView进入时间点
     */
    public String lastPlayTime;

    /**
     * 详细页文本
     */
    public String displayText;

    /**
     * 音频：ARType专辑名
     * 视频：视频详细页剧名或者副标题
     */
    public String album;

    /**
     * link:网站打开方式
     * AR：文件名
     */
    public String songName;

    /**
     * sns:评论时间源格式
     * 视频：最后播放是视频的位置
     */
    public String sendTime;

    /**
     * AR类型：动AR 视频AR 音频AR
     * 视频：视频详细页body.附加字段
     */
    public String artist;

    /**
     * 设置是否保存历史到服务器
     */
    public String isSaveHistory = "1";

    /**
     * Link class
     */
    public String openLinkMode;

    /**
     * SNS 推送次数
     */
    public String pushCount = "0";

    /**
     * SNS 未读次数
     */
    public String unreadPushCount = "0";

    /**
     * AroType.LINK
     * SNS时候 0=>推送成功||1=>被推送黑名单用户
     */
    public String sendFlag = "";

    /**
     * HistoryFragment,图片设置缓存Host
     */
    public String imageNames;

    // 0:不隐藏目标画像 1: 隐藏目标画像
    public String bownow = "0";

    /**
     * Marker Id
     */
    public String markerId = "";

    /**
     * Defaults to "0" until set or replaced by a parcel value.
     */
    public String gps = "0";

    public String stanlly = "0";

    // 倍数
    public String magnification = "1";

    // 目标id
    public String targetId;

    /**
     * 发送音频使用，音频文件
     */
    public String audioFile;

    /**
     * 密码
     */
    public String password = "";

    /**
     * 最大音频时长
     */
    public String maxAudioTime = "60";

    // 音频上传路径
    public String audio_upload_path = "";

    //自定义二维码
    public String customMade;

    /**
     * The only int field; it is 0 unless set, and travels through the parcel with writeInt and
     * readInt as the last value.
     */
    public int isTransparent;

    /**
     * Compares only aroId, so two instances differing in every other field are still equal; null
     * or a non-AroInfo gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof AroInfo) {
            AroInfo p = (AroInfo) o;

            // Requires this.aroId to be non-null; a null aroId on the other object just gives
            // false, since String.equals(null) is false.
            eq = this.aroId.equals(p.aroId);
        }
        return eq;
    }

    /**
     * Returns 0 because only strings and an int are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the field initialisers, for example isShare "1", pushCount "0" and maxAudioTime "60".
     */
    public AroInfo() {

    }

    /**
     * Replaces every default with the parcel value, including null where null was written; the
     * read order must match writeToParcel exactly.
     */
    public AroInfo(Parcel in) {
        aroId = in.readString();
        aroName = in.readString();
        aroType = in.readString();
        aroURL = in.readString();
        thumbnailURL = in.readString();
        duration = in.readString();
        linkAddress = in.readString();
        linkMessage = in.readString();
        snsMessage = in.readString();
        releaseTo = in.readString();
        comment = in.readString();
        updateTime = in.readString();
        isShare = in.readString();
        isPublic = in.readString();
        isDelete = in.readString();
        lastPlayTime = in.readString();
        displayText = in.readString();
        album = in.readString();
        songName = in.readString();
        sendTime = in.readString();
        artist = in.readString();
        isSaveHistory = in.readString();
        openLinkMode = in.readString();
        pushCount = in.readString();
        unreadPushCount = in.readString();
        sendFlag = in.readString();
        imageNames = in.readString();
        bownow = in.readString();
        markerId = in.readString();
        gps = in.readString();
        stanlly = in.readString();
        magnification = in.readString();
        targetId = in.readString();
        audioFile = in.readString();
        password = in.readString();
        maxAudioTime = in.readString();
        audio_upload_path = in.readString();
        customMade=in.readString();
        // Read last because writeToParcel writes it last; readInt matches writeInt, so the type
        // must stay the same in both places.
        isTransparent = in.readInt();
    }

    /**
     * flags is not used; every field is written the same way whatever the flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aroId);
        dest.writeString(aroName);
        dest.writeString(aroType);
        dest.writeString(aroURL);
        dest.writeString(thumbnailURL);
        dest.writeString(duration);
        dest.writeString(linkAddress);
        dest.writeString(linkMessage);
        dest.writeString(snsMessage);
        dest.writeString(releaseTo);
        dest.writeString(comment);
        dest.writeString(updateTime);
        dest.writeString(isShare);
        dest.writeString(isPublic);
        dest.writeString(isDelete);
        dest.writeString(lastPlayTime);
        dest.writeString(displayText);
        dest.writeString(album);
        dest.writeString(songName);
        dest.writeString(sendTime);
        dest.writeString(artist);
        dest.writeString(isSaveHistory);
        dest.writeString(openLinkMode);
        dest.writeString(pushCount);
        dest.writeString(unreadPushCount);
        dest.writeString(sendFlag);
        dest.writeString(imageNames);
        dest.writeString(bownow);
        dest.writeString(markerId);
        dest.writeString(gps);
        dest.writeString(stanlly);
        dest.writeString(magnification);
        dest.writeString(targetId);
        dest.writeString(audioFile);
        dest.writeString(password);
        dest.writeString(maxAudioTime);
        dest.writeString(audio_upload_path);
        dest.writeString(customMade);
        dest.writeInt(isTransparent);
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel goes through the Parcel
     * constructor, and newArray returns an array of the given size whose slots are all null.
     */
    public static final Parcelable.Creator<AroInfo> CREATOR = new Parcelable.Creator<AroInfo>() {
        @Override
        public AroInfo createFromParcel(Parcel in) {
            AroInfo mediaState = new AroInfo(in);
            return mediaState;
        }

        @Override
        public AroInfo[] newArray(int size) {
            return new AroInfo[size];
        }
    };
}

/*
 * Loads avatars, library icons, file thumbnails and dialog icons into image views with Picasso.
 * loadImage is the dispatcher: a dialog item maps its type string to a bundled drawable, and a
 * private dialog maps to the other member's avatar through loadAvatarWithUrl. Library and file
 * items go to loadImageWithUrl, and member items go to loadAvatarWithUrl. The shared instance
 * keeps no state, and each call issues a fresh Picasso request.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.ImageLoadAble.ImageType;
import com.velvovik.library.data.LetterDefaultLoadAble;
import com.velvovik.library.util.Util;
import com.velvovik.library.views.CircleTransform;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 抽离用户、库、文件等图片下载功能类
 */
public class ImageLoader {

    /**
     * Holder idiom: the single instance is created on the first call to getInstance.
     */
    private static class SingletonHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return ImageLoader.SingletonHolder.INSTANCE;
    }

    /**
     * 加载显示头像或缩率图,内置静态加载图
     *
     * @param context  context
     * @param urlLoadAble 加载类
     * @param imageView 显示图片的控件
     */
    public void loadImage(Context context, ImageLoadAble urlLoadAble, View imageView){
        // A null item leaves the view untouched.
        if(urlLoadAble == null){
            return;
        }

        // Every path that loads casts the view, so it must be an ImageView.
        if (urlLoadAble.getAvatarType().equals(ImageType.DIALOG)) {
            DialogData dialogData = (DialogData) urlLoadAble;

            if (dialogData.getType().equals("sys")) {
                Picasso.get().load(R.drawable.yk_dialog_ic_sys).into((ImageView) imageView);
            } else if (dialogData.getType().equals("notice")) {
                Picasso.get().load(R.drawable.yk_dialog_ic_notice).into((ImageView) imageView);
            } else if (dialogData.getType().equals("link")) {
                Picasso.get().load(R.drawable.yk_dialog_ic_link).into((ImageView) imageView);
            }else if (dialogData.getType().equals("remind")) {
                Picasso.get().load(R.drawable.yk_dialog_ic_remind).into((ImageView) imageView);
            } else if (dialogData.getType().equals("private")) {
                // creator holds two member ids joined by "&". The first id that is not the current
                // member's wins, and if both ids are the same (for example "12&12") that id is
                // used. With "12&34" and current member 12, the avatar of 34 is loaded.
                String[] creator = dialogData.getCreator().split("&");
                int memberId = 0;

                if (!creator[0].equals(creator[1])) {
                    for (String s : creator) {
                        if (Integer.parseInt(s) != YKHttpEngine.getInstance().getMemberId()) {
                            memberId = Integer.parseInt(s);
                            break;
                        }
                    }
                } else {
                    memberId = Integer.parseInt(creator[0]);
                }

                // A minimal member record with the chosen id, the dialog's name and its enterprise
                // id is what loadAvatarWithUrl gets here.
                DialogMemberData dialogMemberData = new DialogMemberData();
                dialogMemberData.setMemberId(memberId);
                dialogMemberData.setName(dialogData.getName());
                dialogMemberData.setEntId(dialogData.getEntId());
                loadAvatarWithUrl(context, dialogMemberData, (ImageView) imageView);
            } else {
                // Any other dialog type gets the default cloud icon.
                Picasso.get().load(R.drawable.ic_cloud_default).into((ImageView) imageView);
            }
        } else {
            // Only LIBRARY, FILE and MEMBER are handled here, and any other type loads nothing.
            // SYS images are drawn only by calling loadImageWithUrl directly.
            switch (urlLoadAble.getAvatarType()){
                case LIBRARY:
                case FILE:
                    loadImageWithUrl(context, urlLoadAble.getAvatarType(), urlLoadAble.getAvatarUrl(), (ImageView) imageView);
                    break;
                case MEMBER:
                    loadAvatarWithUrl(context, (LetterDefaultLoadAble) urlLoadAble, (ImageView) imageView);
                    break;
            }
        }


    }

    /**
     * 加载头像方法
     *
     * @param context  context
     * @param letterDefaultLoadAble 头像加载类
     * @param avatarImageView 显示头像的控件
     */
    public void loadAvatarWithUrl(Context context, LetterDefaultLoadAble letterDefaultLoadAble, ImageView avatarImageView){
        // When online, NO_CACHE makes Picasso skip its disk cache and load the avatar through the
        // network; offline, a cached copy may be used. Both paths crop to a circle and show the
        // person drawable while loading and on error.
        if (Util.isNetworkAvailableEx()) {
            Picasso.get().load(letterDefaultLoadAble.getAvatarUrl())
                    .error(R.drawable.person)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.person)
                    .transform(new CircleTransform(context))
                    .into(avatarImageView);
        } else {
            Picasso.get().load(letterDefaultLoadAble.getAvatarUrl())
                    .error(R.drawable.person)
                    .placeholder(R.drawable.person)
                    .transform(new CircleTransform(context))
                    .into(avatarImageView);
        }
    }


    /**
     * 加载缩率图方法,内置静态加载图
     *
     * @param context  context
     * @param headerImageUrl 下载图片地址
     * @param avatarImageView 显示图片的控件
     */
    public void loadImageWithUrl(Context context, ImageType headerType, String headerImageUrl, ImageView avatarImageView){
        // Stays null for any type other than LIBRARY, FILE and SYS; the view then keeps whatever
        // it showed before.
        RequestCreator requestCreator = null;

        if (headerType.equals(ImageType.LIBRARY)) {
            // Only library icons loaded from a URL are cropped to a circle; an empty URL loads the
            // default icon uncropped.
            if (!TextUtils.isEmpty(headerImageUrl)) {
                requestCreator = Picasso.get().load(headerImageUrl)
                        .error(R.drawable.ic_cloud_default)
                        .placeholder(R.drawable.ic_cloud_default)
                        .transform(new CircleTransform(context));
            } else {
                requestCreator = Picasso.get().load(R.drawable.ic_cloud_default);
            }
        } else if(headerType.equals(ImageType.FILE)){
            // File thumbnails keep their shape, and a null or empty URL shows the generic image
            // drawable.
            if (TextUtils.isEmpty(headerImageUrl)) {
                requestCreator = Picasso.get().load(R.drawable.ic_image);
            } else {
                requestCreator = Picasso.get().load(headerImageUrl)
                        .error(R.drawable.ic_image)
                        .placeholder(R.drawable.ic_image);
            }
        } else if (headerType.equals(ImageType.SYS)) {
            // System message images use the same holder drawable for an empty URL, while loading
            // and on error.
            if (TextUtils.isEmpty(headerImageUrl)) {
                requestCreator = Picasso.get().load(R.drawable.yk_dialog_message_sys_img_holder);
            } else {
                requestCreator = Picasso.get().load(headerImageUrl)
                        .error(R.drawable.yk_dialog_message_sys_img_holder)
                        .placeholder(R.drawable.yk_dialog_message_sys_img_holder);
            }
        }
        if (requestCreator != null) {
            requestCreator.into(avatarImageView);
        }
    }
}

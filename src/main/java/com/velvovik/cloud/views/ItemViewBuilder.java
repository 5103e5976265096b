/*
 * Builds one list row View for search results and several settings and chat lists, picked by an
 * integer type code. create inflates the layout for that code, casts objectData to the model class
 * the code expects, and fills in text, icons and images. It then tags the root view with
 * objectData so callers can read the bound item back from the row. The keyword field is set
 * through the constructor or setKeyWord and shared by every later call; it drives highlighting in
 * the search rows, so it must be updated before rows are built for a new query. Images come from
 * the ImageLoader singleton, the passed ImageFetcher or Picasso, depending on the row type.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holds no state but the keyword, so one instance can build rows of every type.
 */
public class ItemViewBuilder {

    /**
     * Type codes accepted by create. Each picks a layout and the class objectData is cast to: for
     * example, TYPE_SEARCH_FILE expects FileData and TYPE_SEARCH_CONTACT expects MemberData.
     * Passing an object of the wrong class for a code throws ClassCastException.
     */
    public static final int TYPE_SEARCH_FILE = 0;
    public static final int TYPE_SEARCH_DIALOG_MESSAGE_CONTENT = 1;
    public static final int TYPE_SEARCH_CONTACT = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_FOOTER = 4;
    public static final int TYPE_SEARCH_MOUNT = 5;

    public static final int TYPE_ENT_INFO_ITEM = 7;

    public static final int TYPE_NOTICE_ITEM = 8;
    public static final int TYPE_NOTICE_ATTACHMENT_ITEM = 9;

    public static final int TYPE_LIB_MEMBER_ROLE_ITEM = 10;

    public static final int TYPE_FILE_ATTACHMENT_ITEM = 11;

    public static final int TYPE_SEARCH_GROUP = 13;

    /**
     * Search text highlighted in names, emails and message excerpts. It stays null with the
     * no-argument constructor until setKeyWord is called.
     */
    private String mKeyWord;

    /**
     * Leaves the keyword null; call setKeyWord before building search rows that highlight it.
     */
    public ItemViewBuilder() {

    }

    public ItemViewBuilder(String word) {
        mKeyWord = word;
    }

    /**
     * Each call inflates a fresh layout with a null parent and returns a detached view; nothing is
     * reused between calls. position serves two purposes: it gives per-row ids, and for
     * TYPE_LIB_MEMBER_ROLE_ITEM it is also the index into the member's role list. imageFetcher is
     * read only in the TYPE_SEARCH_FILE case.
     */
    public View create(Context context, int type, int position, Object objectData, ImageFetcher imageFetcher) {
        View view = null;
        ImageView imageView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        TextView nameView;
        TextView size;
        TextView mLasetMemberName;
        TextView timelineView;


        switch (type) {
            case TYPE_SEARCH_MOUNT: {
                view = layoutInflater.inflate(R.layout.search_mount_item, null);
                TextView orgNameTv = (TextView) view.findViewById(R.id.search_mount_name_tv);
                ImageView searchImageIv = (ImageView) view.findViewById(R.id.search_mount_img_iv);
                CompareMount mount = (CompareMount) objectData;
                ImageLoader.getInstance().loadImage(context, mount, searchImageIv);
                // Child views get ids looked up by name with the position appended, so position 3
                // resolves "search_mount_name_3". The same pattern repeats in the other cases so
                // that matching views in different rows carry different ids.
                orgNameTv.setId(context.getResources().getIdentifier("search_mount_name_" + position, "id", context.getPackageName()));
                searchImageIv.setId(context.getResources().getIdentifier("search_mount_image_" + position, "id", context.getPackageName()));
                // The organisation name is drawn in the normal color, with parts matching the
                // keyword in the highlight color.
                orgNameTv.setText(Util.getHighlightString(context, mount.getOrgName(), mKeyWord, R.color.color_0, R.color.color_blue));

                break;
            }
            case TYPE_SEARCH_FILE: {
                FileData data = (FileData) objectData;
                view = layoutInflater.inflate(R.layout.search_file_item, null);
                imageView = (ImageView) view.findViewById(R.id.file_item_pic);
                imageView.setId(context.getResources().getIdentifier("file_item_pic_" + position, "id", context.getPackageName()));
                nameView = (TextView) view.findViewById(R.id.file_item_name);
                nameView.setId(context.getResources().getIdentifier("file_item_name_" + position, "id", context.getPackageName()));
                mLasetMemberName = (TextView) view.findViewById(R.id.file_item_lastmembername);
                mLasetMemberName.setId(context.getResources().getIdentifier("file_item_lastmembername_" + position, "id", context.getPackageName()));
                size = (TextView) view.findViewById(R.id.file_item_size);
                size.setId(context.getResources().getIdentifier("file_item_size_" + position, "id", context.getPackageName()));
                timelineView = (TextView) view.findViewById(R.id.file_item_dateline);
                timelineView.setId(context.getResources().getIdentifier("file_item_dateline_" + position, "id", context.getPackageName()));

                // A dir value of 1 marks a folder. Folders get a folder icon and empty size text;
                // files get an extension icon, an optional thumbnail and a formatted size followed
                // by a comma.
                if (data.getDir() == 1) {
                    PropertyData propertyData = data.getPermissionPropertyData();
                    // A private collection folder gets its own icon. When property data exists,
                    // its collection type must be non-null, since equals is called on it.
                    if (propertyData != null && propertyData.getCollectionType().equals("private")) {
                        imageView.setImageResource(R.drawable.yk_ic_collection_folder);
                    } else {
                        imageView.setImageResource(R.drawable.yk_ic_dir);
                    }

                    size.setText("");
                } else {
                    // Sets the extension icon first, so non-image files, and image files whose
                    // thumbnail has not loaded yet, still show an icon.
                    imageView.setImageResource(data.getExt(context));

                    if (YKUtilFile.isImageFile(data.getFilename())) {
                        // the tag tells the fetcher how to render the thumbnail: 2 = ai, 1 = psd, 0 = other
                        if (YKUtilFile.getExtension(data.getFilename()).equals("ai")) {
                            imageView.setTag(2);
                        } else if (YKUtilFile.getExtension(data.getFilename()).equals("psd")) {
                            imageView.setTag(1);
                        } else {
                            imageView.setTag(0);
                        }
                        // A thumbnail is requested only for image files, using the small thumbnail
                        // address and the render tag set just above.
                        imageFetcher.loadImage(data.getThumbSmall(), imageView, false);
                    }

                    // The size is formatted from the raw byte count, and the comma is part of the
                    // same text.
                    size.setText(Util.formatFileSize(context, data.getFilesize()) + ",");
                }


                // Whether the last editor's name shows comes from the property data of the file's
                // mount. When that is null, the visibility stays as the layout declared it.
                PropertyData propertyData = data.generateMountData().getPropertyData();
                if (propertyData != null) {
                    mLasetMemberName.setVisibility(propertyData.isHideMember() ? View.GONE : View.VISIBLE);
                }


                mLasetMemberName.setText(data.getLastMemberName());
                // The dateline is in seconds and is multiplied by 1000 to get milliseconds; for
                // example, 90 becomes 90000. The L suffix makes the product a long, so large
                // second counts do not overflow an int.
                timelineView.setText(Util.formateTime(data.getDateline() * 1000L, "yyyy-MM-dd HH:mm", context));
                // The file name is highlighted last, using the shared keyword.
                nameView.setText(Util.getHighlightString(context, data.getFilename(), mKeyWord, R.color.color_0, R.color.color_blue));
                break;
            }
            case TYPE_SEARCH_CONTACT: {
                MemberData member = (MemberData) objectData;
                view = layoutInflater.inflate(R.layout.search_member_item, null);
                ImageView avatar = (ImageView) view.findViewById(R.id.member_avatar);
                avatar.setId(context.getResources().getIdentifier("member_avatar_" + position, "id", context.getPackageName()));
                TextView name = (TextView) view.findViewById(R.id.member_name);
                name.setId(context.getResources().getIdentifier("member_name_" + position, "id", context.getPackageName()));
                TextView superFlag = (TextView) view.findViewById(R.id.member_super_member_flag_tv);
                // Looks up the member's ent in the mount database. The super-member flag shows
                // only when that ent is found and its super member id equals this member's id.
                EntData memberEntData = MountDataBaseManager.getInstance().getEntDataFromEntId(member.getEntId());
                if (memberEntData != null && memberEntData.getSuperMemberId() == member.getMemberId()) {
                    superFlag.setVisibility(View.VISIBLE);
                } else {
                    superFlag.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().loadImage(context, member, avatar);
                // This overload also receives the member's letter along with the name and keyword.
                name.setText(Util.getHighlightString(context, member.getName(), member.getMemberLetter(), mKeyWord, R.color.color_0, R.color.color_blue));

                TextView description = (TextView) view.findViewById(R.id.member_description);
                description.setId(context.getResources().getIdentifier("member_description_" + position, "id", context.getPackageName()));
                // The email is highlighted with an empty letter argument and a different base
                // color from the name.
                description.setText(Util.getHighlightString(context, member.getEmail(), "", mKeyWord, R.color.color_9, R.color.color_blue));

                TextView inactivated = (TextView) view.findViewById(R.id.member_inactivated_tv);
                inactivated.setId(context.getResources().getIdentifier("member_inactivated_" + position, "id", context.getPackageName()));
                ImageView disable = (ImageView) view.findViewById(R.id.member_disable_iv);
                disable.setId(context.getResources().getIdentifier("member_disable_" + position, "id", context.getPackageName()));

                // state 0: disabled, state 2: not yet activated
                disable.setVisibility(member.getState() == 0 ? View.VISIBLE : View.GONE);
                inactivated.setVisibility(member.getState() == 2 ? View.VISIBLE : View.GONE);

                break;
            }
            case TYPE_SEARCH_DIALOG_MESSAGE_CONTENT: {
                DialogMessageData data = (DialogMessageData) objectData;
                // The dialog is resolved from the message's dialog id. It must exist, because its
                // name is read below without a null check.
                DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(data.getDialogId());
                view = layoutInflater.inflate(R.layout.search_chat_item, null);
                imageView = (ImageView) view.findViewById(R.id.search_chat_img_iv);
                imageView.setId(context.getResources().getIdentifier("search_chat_chat_img_" + position, "id", context.getPackageName()));
                ImageLoader.getInstance().loadImage(context, dialogData, imageView);

                TextView contentView = (TextView) view.findViewById(R.id.search_chat_last_message_tv);
                contentView.setId(context.getResources().getIdentifier("search_chat_last_message_" + position, "id", context.getPackageName()));
                nameView = (TextView) view.findViewById(R.id.search_chat_title_tv);
                nameView.setId(context.getResources().getIdentifier("search_chat_title_" + position, "id", context.getPackageName()));
                timelineView = (TextView) view.findViewById(R.id.search_chat_dateline_tv);
                timelineView.setId(context.getResources().getIdentifier("search_chat_dateline_" + position, "id", context.getPackageName()));

                nameView.setText(dialogData.getName());
                // The message content is first cut down to the part around the keyword, and then
                // the keyword is highlighted within that part.
                contentView.setText(Util.getHighlightString(context, YKUtil
                                .getKeyContentFromSearch(mKeyWord, data.getContent()),
                        mKeyWord,
                        R.color.color_0,
                        R.color.color_blue));
                // The dateline is passed as is to the chat time formatter.
                timelineView.setText(Util.getChatTimeFormat(data.getDateline(), context));
                break;
            }
            // Header and footer rows show objectData's toString as their label. When objectData is
            // null, the layout's own text stays and no position id is assigned.
            case TYPE_HEADER:
                view = layoutInflater.inflate(R.layout.search_header, null);
                nameView = (TextView) view.findViewById(R.id.search_header_type_name);
                if (objectData != null) {
                    nameView.setText(objectData.toString());
                    nameView.setId(context.getResources().getIdentifier("search_header_type_name_" + position, "id", context.getPackageName()));
                }
                break;
            case TYPE_FOOTER:
                view = layoutInflater.inflate(R.layout.search_footer, null);
                nameView = (TextView) view.findViewById(R.id.search_footer_more_action);
                if (objectData != null) {
                    nameView.setText(objectData.toString());
                    nameView.setId(context.getResources().getIdentifier("search_footer_more_action_" + position, "id", context.getPackageName()));
                }
                break;
            // Expects GroupData or null; the row shows the group name when one is given.
            case TYPE_ENT_INFO_ITEM: {
                view = layoutInflater.inflate(R.layout.setting_normal_item, null);
                nameView = (TextView) view.findViewById(R.id.tv_department_content);

                if (objectData != null) {
                    GroupData groupData = (GroupData) objectData;
                    nameView.setText(groupData.getName());

                }
                // Unlike the header and footer, this id is assigned even when no group was passed.
                nameView.setId(context.getResources().getIdentifier("ent_info_group_" + position, "id", context.getPackageName()));
                break;
            }
            // Expects DialogData whose creator holds an ent id, shown with its unread count.
            case TYPE_NOTICE_ITEM: {
                view = layoutInflater.inflate(R.layout.announcement_item, null);
                TextView noticeName = (TextView) view.findViewById(R.id.ent_notice_name_tv);
                TextView noticeMessageCount = (TextView) view.findViewById(R.id.ent_notice_count_tv);

                DialogData data = (DialogData) objectData;
                // The creator string must be a decimal ent id, or parseInt throws
                // NumberFormatException. When no ent matches, the name keeps its inflated text.
                EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(Integer.parseInt(data.getCreator()));
                if (entData != null) {
                    noticeName.setText(entData.getEntName());
                }
                noticeMessageCount.setText(data.getUnreadCount() + "");
                // A zero count hides the badge with INVISIBLE rather than GONE, so the badge keeps
                // its space in the layout.
                noticeMessageCount.setVisibility(data.getUnreadCount() == 0 ? View.INVISIBLE : View.VISIBLE);
                // These id names have no underscore before the position, unlike the other cases:
                // position 2 resolves "ent_notice_name2".
                noticeName.setId(context.getResources().getIdentifier("ent_notice_name" + position, "id", context.getPackageName()));
                noticeMessageCount.setId(context.getResources().getIdentifier("ent_notice_count" + position, "id", context.getPackageName()));


                break;
            }
            // Expects DialogMessageFileData and shows a name, a size and an icon or thumbnail.
            case TYPE_FILE_ATTACHMENT_ITEM: {

                view = layoutInflater.inflate(R.layout.file_attachment_item, null);
                TextView fileName = (TextView) view.findViewById(R.id.file_name_tv);
                TextView fileSzie = (TextView) view.findViewById(R.id.filesize_tv);
                ImageView fileView = (ImageView) view.findViewById(R.id.file_img_tv);
                DialogMessageFileData data = (DialogMessageFileData) objectData;

                String name = data.getFileName();
                String sizeText = "";
                // Folders show the folder icon and keep the empty size text. Files load an image
                // through ImageLoader when they are image files and use the extension icon
                // otherwise.
                if (data.getDir() == 1) {
                    fileView.setImageResource(R.drawable.yk_ic_dir);
                } else {
                    if (YKUtilFile.isImageFile(name)) {
                        ImageLoader.getInstance().loadImage(context, data, fileView);
                    } else {
                        fileView.setImageResource(YKUtilFile.getExtensionIcon(context, name));
                    }
                    sizeText = Util.formatFileSize(context, data.getFileSize());
                }
                fileSzie.setText(sizeText);
                fileName.setText(name);

                break;
            }

            // Shows one role of the member and marks which of seven file permissions that role
            // grants.
            case TYPE_LIB_MEMBER_ROLE_ITEM: {
                view = layoutInflater.inflate(R.layout.lib_member_role_item, null);
                TextView tv_lib_setting_role = (TextView) view.findViewById(R.id.tv_lib_setting_role);
                TextView tv_lib_setting_role_list =  (TextView) view.findViewById(R.id.tv_lib_setting_role_list);
                TextView tv_lib_setting_role_preview =  (TextView) view.findViewById(R.id.tv_lib_setting_role_preview);
                TextView tv_lib_setting_role_download =  (TextView) view.findViewById(R.id.tv_lib_setting_role_download);
                TextView tv_lib_setting_role_upload =  (TextView) view.findViewById(R.id.tv_lib_setting_role_upload);
                TextView tv_lib_setting_role_editor =  (TextView) view.findViewById(R.id.tv_lib_setting_role_editor);
                TextView tv_lib_setting_role_del =  (TextView) view.findViewById(R.id.tv_lib_setting_role_del);
                TextView tv_lib_setting_role_link =  (TextView) view.findViewById(R.id.tv_lib_setting_role_link);


                ImageView iv_lib_setting_role_list = (ImageView) view.findViewById(R.id.iv_lib_setting_role_list);
                ImageView iv_lib_setting_role_preview = (ImageView) view.findViewById(R.id.iv_lib_setting_role_preview);
                ImageView iv_lib_setting_role_download = (ImageView) view.findViewById(R.id.iv_lib_setting_role_download);
                ImageView iv_lib_setting_role_upload = (ImageView) view.findViewById(R.id.iv_lib_setting_role_upload);
                ImageView iv_lib_setting_role_editor = (ImageView) view.findViewById(R.id.iv_lib_setting_role_editor);
                ImageView iv_lib_setting_role_del = (ImageView) view.findViewById(R.id.iv_lib_setting_role_del);
                ImageView iv_lib_setting_role_link = (ImageView) view.findViewById(R.id.iv_lib_setting_role_link);


                MemberData memberData = (MemberData) objectData;
                // Here position is the index into the member's role id list. It must be below that
                // list's size, or get throws IndexOutOfBoundsException.
                int role_id =  memberData.getRoleArr().get(position);
                // If no role in the ent matches role_id, this empty PropertyData and the empty
                // name are kept. When ids repeat, the first matching role wins.
                PropertyData data = new PropertyData();

                int entId = memberData.getEntId();
                ArrayList<EntRoleData> roleList = MountDataBaseManager.getInstance().getRoleDatasFromEnt(entId);
                String name = "";
                for (EntRoleData entRoleData : roleList) {
                    if(entRoleData.getId() == role_id) {
                        name = entRoleData.getName();
                        data = entRoleData.getPropertyData();
                        break;
                    }
                }

                int isVisibility;
                tv_lib_setting_role.setText(name);

                // Each of the seven permissions follows the same pattern. If granted, the check
                // icon is visible and the label uses color_2; if not, the icon is GONE and the
                // label uses color_9. For example, a role with preview but no delete shows the
                // preview check and hides the delete check.
                isVisibility = data.isFileList() ? View.VISIBLE : View.GONE;
                if (data.isFileList()) {
                    tv_lib_setting_role_list.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_list.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_list.setVisibility(isVisibility);

                isVisibility = data.isFilePreview() ? View.VISIBLE : View.GONE;
                if (data.isFilePreview()) {
                    tv_lib_setting_role_preview.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_preview.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_preview.setVisibility(isVisibility);

                isVisibility = data.isFileRead() ? View.VISIBLE : View.GONE;
                if (data.isFileRead()) {
                    tv_lib_setting_role_download.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_download.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_download.setVisibility(isVisibility);

                isVisibility = data.isFileUpload() ? View.VISIBLE : View.GONE;
                if (data.isFileUpload()) {
                    tv_lib_setting_role_upload.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_upload.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_upload.setVisibility(isVisibility);

                isVisibility = data.isFileWrite() ? View.VISIBLE : View.GONE;
                if (data.isFileWrite()) {
                    tv_lib_setting_role_editor.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_editor.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_editor.setVisibility(isVisibility);

                isVisibility = data.isFileDelete() ? View.VISIBLE : View.GONE;
                if (data.isFileDelete()) {
                    tv_lib_setting_role_del.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_del.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_del.setVisibility(isVisibility);

                isVisibility = data.isFileLink() ? View.VISIBLE : View.GONE;
                if (data.isFileLink()) {
                    tv_lib_setting_role_link.setTextColor(context.getResources().getColor(R.color.color_2));
                } else {
                    tv_lib_setting_role_link.setTextColor(context.getResources().getColor(R.color.color_9));
                }
                iv_lib_setting_role_link.setVisibility(isVisibility);
                break;
            }
            // Expects GroupData and shows the group name highlighted, plus a description built
            // from the group's count.
            case TYPE_SEARCH_GROUP: {
                GroupData data = (GroupData) objectData;
                view = layoutInflater.inflate(R.layout.yk_contact_search_group_item, null);
                TextView tv_name = (TextView) view.findViewById(R.id.yk_search_group_item_name_tv);
                TextView tv_desc = (TextView) view.findViewById(R.id.yk_search_group_item_desc_tv);
                ImageView iv_avatar = (ImageView) view.findViewById(R.id.yk_search_group_item_avatar_iv);
                // Every group row shows the same fixed department icon, loaded from a drawable
                // resource through Picasso.
                Picasso.get().load(R.drawable.department_head_icon).into(iv_avatar);
                iv_avatar.setId(context.getResources().getIdentifier("yk_search_group_item_avatar_" + position, "id", context.getPackageName()));
                tv_name.setText(Util.getHighlightString(context,data.getName(), mKeyWord, R.color.color_0, R.color.color_blue));
                tv_name.setId(context.getResources().getIdentifier("yk_search_group_item_name_" + position, "id", context.getPackageName()));
                // The group's count is put into the localized description format string.
                tv_desc.setText(String.format(context.getResources().getString(R.string.yk_contact_search_group_item_desc), data.getCount()));
                tv_desc.setId(context.getResources().getIdentifier("yk_search_group_item_desc_" + position, "id", context.getPackageName()));
            }
            break;

            // A code with no case leaves view null, so create returns null and sets no tag.
            default:
                break;
        }
        if (view != null) {
            // The root view's tag holds the model object. The render tags set on thumbnail
            // ImageViews in file rows are separate, because they sit on child views.
            view.setTag(objectData);
        }
        return view;
    }

    /**
     * Affects only rows built after the call; rows already built keep the highlighting they were
     * given.
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

}

/*
 * Adapts a list of chat messages from one dialog into list rows of three kinds: text, one or more
 * attached files, or a single image. getView picks the kind, reuses a matching recycled row or
 * inflates a new one, and fills the parts every kind shares: date line, avatar, sender name and
 * status indicators. It then fills the parts of that kind and places the row on the right for the
 * local sender or on the left for others. Row positions stored in view tags let the shared click
 * listeners find their message, and image uploads are tied to a ProgressSyncManager.
 */
package com.velvovik.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogMessageMetaData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.ProgressDialogFileSyncData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.file.ProgressSyncManager;
import com.velvovik.cloud.fragmentitem.DialogMessageFragment;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.views.MaskedImageView;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DialogMessageNormalListAdapter extends BaseDialogMessageListAdapter {
    private final static String TAG = "DialogMessageNormalListAdapter";
    /**
     * The three view-type values run 0 to 2 with no gaps, which getViewTypeCount relies on through
     * MAX_TYPE_COUNT.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_IMG = 2;
    private static final int MAX_TYPE_COUNT = 3;
    /**
     * Used twice in getFilesName: as the most files read and as the most characters returned.
     */
    private static final int FILE_NAME_MAX_LENGTH = 20;
    /**
     * About 65% of the screen width; it caps text bubbles and large images, and the file text
     * widths are derived from it.
     */
    private int mChatContentMaxLength;
    private int mSenderId;
    private DialogMessageFragment mFragment;
    private int mImageContentMiniLength;
    private String mDialogId;
    /**
     * Attached to the image view of image rows and to the content container of text and file rows,
     * so a tap on any bubble hands that message to the item click listener; the index comes from
     * the position tag getView sets on each bind.
     */
    public View.OnClickListener mFileViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (mFileViewClickListener != null) {
                itemClickListener.onChatItemClick(dataList.get(index));
            }
        }
    };
    private int mFileTextMinLength;
    private int mFileTextMaxLength;

    public DialogMessageNormalListAdapter(Context context, ArrayList<DialogMessageData> dataList, int senderId, String dialogId, ChatItemClickListener itemClickListener, DialogMessageFragment fragment) {
        super(context, dataList, itemClickListener);
        mSenderId = senderId;
        mDialogId = dialogId;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Example: a 1080 px wide screen gives 702 px here and 216 px for the image minimum below.
        mChatContentMaxLength = (int) ((float) displayMetrics.widthPixels * 0.65);
        mImageContentMiniLength = (int) ((float) displayMetrics.widthPixels * 0.2);
        // The file text width is the bubble width minus 74 dp, with 4 dp of play above it; at
        // density 3 on a 1080 px screen that gives 702 - 222 = 480 px minimum and 492 px maximum.
        mFileTextMinLength = mChatContentMaxLength - Util.dip2px(context, 74);
        mFileTextMaxLength = mFileTextMinLength + Util.dip2px(context, 4);
        mFragment = fragment;
        // One progress manager serves every image row this adapter inflates.
        mProgressManager = new ProgressSyncManager(this);
    }

    @Override
    public void clearList() {
        // After this, getCount reports 0, so the list draws no rows.
        dataList = null;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // A null list or an out-of-range position both return null; the range error is logged, not
        // thrown.
        if (dataList != null) {
            try {
                return dataList.get(arg0);
            } catch (IndexOutOfBoundsException e) {
                DebugFlag.logException(TAG, e.getMessage());
            }
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position, so ids change when messages are inserted above.
        return arg0;
    }

    /**
     * Opens the member detail screen for the tapped avatar, whose tag holds the sender id; an id
     * of 0 is ignored. The dialog's enterprise id and dialog id are read from the chat database by
     * mDialogId, and the member object carries only the member id.
     */
    private View.OnClickListener mMemberItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int memberId = (int) v.getTag();
            if (memberId != 0) {
                Intent intent = new Intent(context, MemberDetailActivity.class);

                DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(mDialogId);
                MemberData md = new MemberData();
                md.setMemberId(memberId);
                intent.putExtra("member_data", md);
                intent.putExtra("ent_id", dialogData.getEntId());
                intent.putExtra("dialogId", dialogData.getId());
                intent.putExtra("member_detail_view_from_dialog", true);
                ((Activity) context).startActivityForResult(intent, 0x4C0);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogMessageData dmd = dataList.get(position);
        int viewType = getItemViewType(position);
        // A recycled row is dropped when its layout does not match what this message needs, so a
        // new one is inflated below.
        convertView = checkConvertView(convertView, viewType, dmd);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = initViewHolder(viewType, holder, convertView, dmd);
            // initViewHolder fills the type-specific fields first; initHolder then finds the
            // shared views in the same row and attaches the listeners once per inflated row.
            initHolder(holder, convertView, viewType);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 日期
        if (position == 0) {
            dmd.setShowDateLine(true);
        } else {
            long date = dmd.getDateline();
            long date_2 = dataList.get(position - 1).getDateline();
            if (!dmd.isShowDateLine()) {
                dmd.setShowDateLine(date - date_2 > 60 * 1000);
            }
        }
        if (dmd.isShowDateLine()) {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(Util.getChatTimeFormat(dmd.getDateline(), context));
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        switch (viewType) {
            case TYPE_TEXT:
                dealWithTextType(holder, dmd, position);
                break;
            case TYPE_FILE:
                dealWithFileType(holder, dmd);
                break;
            case TYPE_IMG:
                dealWithImageType(holder, dmd);
                break;
            default:
                break;
        }


        // Tags are reset on each bind because a held row can move to another position.
        holder.chatContainer.setTag(position);
        if (viewType == TYPE_IMG) {
            holder.imageView.setTag(position);
        } else {
            holder.contentContainer.setTag(position);
        }

        String senderName = "";
        // A temporary member record holding only the sender id is built so the image loader can
        // fetch the avatar.
        DialogMemberData dialogMemberData = new DialogMemberData();
        dialogMemberData.setMemberId(dmd.getSender());

        DialogMessageMetaData metaData = dmd.getMetaData();
        if (metaData != null) {
            senderName = metaData.getSenderName();
        }

        ImageLoader.getInstance().loadImage(context, dialogMemberData, holder.avatarView);
        holder.avatarView.setTag(dmd.getSender());
        holder.senderNameText.setText(senderName);
        // Status 2 shows the send spinner and status 3 the fail icon; for rows on the left the
        // spinner is hidden again below whatever the status.
        holder.sendProgressBar.setVisibility(dmd.getStatus() == 2 ? View.VISIBLE : View.GONE);
        holder.failIcon.setVisibility(dmd.getStatus() == 3 ? View.VISIBLE : View.GONE);
        holder.failIcon.setTag(position);

        int fromId = dmd.getSender();

        // A message goes on the right only when it has a nonzero sender, its act is not "notice"
        // and the sender is the local user. Image layouts are chosen by the sender test alone in
        // initViewHolder.
        if (fromId != 0 && !dmd.getAct().equals("notice") && fromId == mSenderId) {
            // 朝右显示
            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
            // Passing 0 removes the opposite rule a recycled row may still carry from its other
            // side; without it both alignment rules would apply at once.
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.avatarView.setLayoutParams(avatarParams);

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.textContainer.getLayoutParams();
            textParams.addRule(RelativeLayout.RIGHT_OF, 0);
            textParams.addRule(RelativeLayout.LEFT_OF, R.id.dialog_message_normal_item_avatar_iv);
            holder.textContainer.setLayoutParams(textParams);

            if (viewType != TYPE_IMG) {
                // Image rows keep no bubble background; other rows get the right-side or left-side
                // bubble.
                holder.contentContainer.setBackgroundResource(R.drawable.chat_blackground_m);
            }
            holder.senderNameText.setGravity(Gravity.RIGHT);
            // These params are changed in place on the view's existing LayoutParams object.
            RelativeLayout.LayoutParams senderNameParams = (RelativeLayout.LayoutParams) holder.senderNameText.getLayoutParams();
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout.LayoutParams contentViewParams = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
            contentViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            contentViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // Rows on the left never show the send spinner, whatever the status.
            holder.sendProgressBar.setVisibility(View.GONE);

            // 朝左显示
            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.avatarView.setLayoutParams(avatarParams);

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.textContainer.getLayoutParams();
            textParams.addRule(RelativeLayout.LEFT_OF, 0);
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.dialog_message_normal_item_avatar_iv);
            holder.textContainer.setLayoutParams(textParams);

            if (viewType != TYPE_IMG) {
                holder.contentContainer.setBackgroundResource(R.drawable.chat_blackground_o);
            }
            holder.senderNameText.setGravity(Gravity.LEFT);
            holder.senderNameText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams senderNameParams = (RelativeLayout.LayoutParams) holder.senderNameText.getLayoutParams();
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            senderNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams contentViewParams = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
            contentViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            contentViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        return convertView;
    }

    private void dealWithFileType(ViewHolder holder, DialogMessageData dmd) {
        // A single file shows its own icon, name and size; more than one file shows a shared icon,
        // joined names and a count.
        if (dmd.getFileList().size() == 1) {
            DialogMessageFileData fileData = dmd.getFileList().get(0);
            String fileName = fileData.getFileName();

            // 1 marks a folder
            if (fileData.getDir() == 1) {
                DialogMessageMetaData metaData = dmd.getMetaData();
                holder.fileIcon.setImageResource(R.drawable.yk_ic_send_folder);

                String deadlineStr = "";
                long deadline = metaData.getDeadline();
                // The pattern fixes the layout of the formatted deadline, e.g. 2024/05/01 09:30.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
                if (deadline == -1) {
                    deadlineStr = String.format(context.getString(R.string.yk_dialog_message_folder_deadline), context.getString(R.string.yk_never_expire_text));
                } else if (String.valueOf(deadline).length() == 10) {
                    deadlineStr = String.format(context.getString(R.string.yk_dialog_message_folder_deadline), YKUtil.getStrTime(String.valueOf(deadline), sdf, false));
                } else if (String.valueOf(deadline).length() == 13) {
                    deadlineStr = String.format(context.getString(R.string.yk_dialog_message_folder_deadline), YKUtil.getStrTime(String.valueOf(deadline), sdf, true));
                }
                holder.fileSizeText.setText(deadlineStr);
            } else {
                // Image files get a thumbnail from the image loader; other files get an icon
                // picked by extension.
                if (YKUtilFile.isImageFile(fileName)) {
                    ImageLoader.getInstance().loadImage(context, fileData, holder.fileIcon);
                } else {
                    holder.fileIcon.setImageResource(YKUtilFile.getExtensionIcon(context, fileName));
                }

                holder.fileSizeText.setText(Util.formatFileSize(context, fileData.getFileSize()));
            }

            holder.fileNameText.setText(fileName);
        } else {
            holder.fileIcon.setImageResource(R.drawable.ic_xls);
            holder.fileNameText.setText(getFilesName(dmd.getFileList()));

            String count = String.format(context.getString(R.string.file_count_in_total_format), dmd.getFileList().size() + "");
            holder.fileSizeText.setText(count);
        }
    }

    /**
     * Joins file names with no separator, reading at most 20 files and stopping once the text
     * passes 20 characters, then cuts it to 20. Example: "report.xlsx" (11) plus "notes.txt" (9)
     * makes 20, which does not stop the loop; adding "a.png" makes 25, so the loop ends and
     * "report.xlsxnotes.txt" is returned.
     */
    private String getFilesName(ArrayList<DialogMessageFileData> fileList) {
        String result = "";

        int min = Math.min(fileList.size(), FILE_NAME_MAX_LENGTH);
        for (int i = 0; i < min; i++) {
            result += fileList.get(i).getFileName();
            if (result.length() > FILE_NAME_MAX_LENGTH) {
                break;
            }
        }

        if (result.length() > FILE_NAME_MAX_LENGTH) {
            return result.substring(0, FILE_NAME_MAX_LENGTH);
        }

        return result;
    }

    private void dealWithTextType(ViewHolder holder, DialogMessageData dmd, int position) {
        holder.contentText.setTag(position);
        ArrayList<String> highlightStrs = dmd.getHighlightArr();
        // With highlight terms the text is built as a span with the terms coloured blue over
        // color_2; otherwise the plain content is set.
        if (highlightStrs.size() > 0) {
            int blueColor = R.color.color_blue;
            SpannableStringBuilder textSpannable = Util.getHighlightString(context, dmd.getContent(), highlightStrs, R.color.color_2, blueColor);
            holder.contentText.setText(textSpannable);
        } else {
            holder.contentText.setText(dmd.getContent());
        }

        // protectUrlSpans runs after the text is set, since it acts on the text view's current
        // content.
        protectUrlSpans(holder.contentText);
        // Empty content hides the text view.
        holder.contentText.setVisibility(TextUtils.isEmpty(dmd.getContent()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sizes the image box from the stored image size, then loads from a local file or the URL. A
     * size of 0 in either direction falls back to 500.
     */
    private void dealWithImageType(ViewHolder holder, DialogMessageData dmd) {
        int imgHeight = dmd.getMetaData().getImageHeight();
        int imgWidth = dmd.getMetaData().getImageWith();

        if (imgHeight == 0) {
            imgHeight = 500;
        }
        if (imgWidth == 0) {
            imgWidth = 500;
        }

        int imgMaxHeight;
        int imgMaxWidth;
        // Three cases on a 1080 px screen (702 max, 216 min): 1000 wide by 500 high passes the
        // max, width leads, so 702 by 500*702/1000 = 351. 100 wide by 150 high is at or under the
        // min, height leads, so 144 by 216. 400 by 300 is kept as is.
        if (imgHeight >= mChatContentMaxLength || imgWidth >= mChatContentMaxLength) {
            if (imgHeight >= imgWidth) {
                imgMaxHeight = mChatContentMaxLength;
                // Integer division rounds the scaled side down.
                imgMaxWidth = imgWidth * imgMaxHeight / imgHeight;
            } else {
                imgMaxWidth = mChatContentMaxLength;
                imgMaxHeight = imgHeight * imgMaxWidth / imgWidth;
            }
        } else {
            if (imgHeight <= mImageContentMiniLength || imgWidth <= mImageContentMiniLength) {
                if (imgHeight >= imgWidth) {
                    imgMaxHeight = mImageContentMiniLength;
                    imgMaxWidth = imgWidth * imgMaxHeight / imgHeight;
                } else {
                    imgMaxWidth = mImageContentMiniLength;
                    imgMaxHeight = imgHeight * imgMaxWidth / imgWidth;
                }
            } else {
                imgMaxHeight = imgHeight;
                imgMaxWidth = imgWidth;
            }
        }

        holder.imageView.setMaxHeight(imgMaxHeight);
        holder.imageView.setMaxWidth(imgMaxWidth);

        // The tag names the upload by dialog id and file hash, so the progress bar can be matched
        // to its transfer.
        holder.uploadProgressBar.setTag(new ProgressDialogFileSyncData(dmd.getDialogId(), dmd.getMetaData().getFileHash(), ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE));

        // Status 4 loads the image from the local temp file for its hash, syncs the row with the
        // progress manager and shows the upload bar.
        if (dmd.getStatus() == 4) {
            String imgPath = YKConfig.getTransferTempPath(dmd.getMetaData().getFileHash());
            // Picasso resize needs both sides above 0, so the load is skipped otherwise.
            if (imgMaxWidth > 0 && imgMaxHeight > 0) {
                Picasso.get().load(new File(imgPath)).resize(imgMaxWidth, imgMaxHeight).centerInside().into(holder.imageView);
            }
            mProgressManager.sync(holder.chatContainer);
            holder.uploadProgressBar.setVisibility(View.VISIBLE);
        } else {
            holder.uploadProgressBar.setVisibility(View.GONE);

            if (imgMaxWidth > 0 && imgMaxHeight > 0) {
                String fileHash = dmd.getMetaData().getFileHash();
                // A local temp file that exists and is not empty is preferred; the early return
                // skips the URL load. An empty hash or a missing or empty file falls through to
                // the URL.
                if (!TextUtils.isEmpty(fileHash)) {
                    String imgPath = YKConfig.getTransferTempPath(fileHash);
                    File imgFile = new File(imgPath);
                    if (imgFile.exists() && imgFile.length() > 0) {
                        Picasso.get().load(imgFile).resize(imgMaxWidth, imgMaxHeight).centerInside().into(holder.imageView);
                        return;
                    }
                }
                Picasso.get().load(dmd.getImageUrl()).resize(imgMaxWidth, imgMaxHeight).centerInside().into(holder.imageView);
            }
        }
    }

    /**
     * Finds the views every row layout shares and attaches the listeners that read their tags in
     * getView: the avatar opens member details and the fail icon offers a resend.
     */
    private void initHolder(ViewHolder holder, View converView, int viewType) {
        holder.dateText = (TextView) converView.findViewById(R.id.dialog_message_normal_item_dateline_tv);
        holder.textContainer = (RelativeLayout) converView.findViewById(R.id.dialog_message_normal_item_text_rl);
        holder.sendProgressBar = (ProgressBar) converView.findViewById(R.id.dialog_message_normal_item_progress_pb);
        holder.avatarView = (ImageView) converView.findViewById(R.id.dialog_message_normal_item_avatar_iv);
        holder.failIcon = (ImageView) converView.findViewById(R.id.dialog_message_normal_item_fail_iv);
        holder.chatContainer = (RelativeLayout) converView.findViewById(R.id.chat_rl);
        holder.contentContainer = (LinearLayout) converView.findViewById(R.id.dialog_message_normal_item_content_ll);
        holder.senderNameText = (TextView) converView.findViewById(R.id.dialog_message_normal_item_sender_name_tv);

        holder.avatarView.setOnClickListener(mMemberItemListener);
        holder.failIcon.setOnClickListener(mFailViewClickListener);
        // Image rows take taps and long presses on the image itself, other rows on the content
        // container.
        if (viewType == TYPE_IMG) {
            holder.imageView.setOnClickListener(mFileViewClickListener);
            holder.imageView.setLongClickable(true);
            holder.imageView.setOnLongClickListener(longClickListener);
        } else {
            holder.contentContainer.setOnClickListener(mFileViewClickListener);
            holder.contentContainer.setLongClickable(true);
            holder.contentContainer.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Inflates the layout for the view type and fills only that type's holder fields, leaving the
     * others null. Image rows use one of two layouts depending on who sent the message, and each
     * gets a progress timer task on its chat container.
     */
    private View initViewHolder(int viewType, ViewHolder holder, View converView, DialogMessageData dmd) {
        switch (viewType) {
            case TYPE_TEXT:
                converView = inflater.inflate(R.layout.yk_dialog_message_normal_text_item, null);
                holder.contentText = (EmojiconTextView) converView.findViewById(R.id.dialog_message_normal_item_content_etv);
                // Long text wraps at the bubble width worked out in the constructor.
                holder.contentText.setMaxWidth(mChatContentMaxLength);
                holder.contentText.setOnLongClickListener(longClickListener);
                break;
            case TYPE_FILE:
                converView = inflater.inflate(R.layout.yk_dialog_message_normal_file_item, null);
                holder.fileIcon = (ImageView) converView.findViewById(R.id.dialog_message_normal_item_file_img_iv);
                holder.fileNameText = (TextView) converView.findViewById(R.id.dialog_message_normal_item_file_name_tv);
                holder.fileNameText.setMinWidth(mFileTextMinLength);
                holder.fileNameText.setMaxWidth(mFileTextMaxLength);
                holder.fileSizeText = (TextView) converView.findViewById(R.id.dialog_message_normal_item_file_filesize_tv);
                break;
            case TYPE_IMG:
                int photoRId = 0;
                if (isDialogMessageFromMyself(dmd)) {
                    converView = inflater.inflate(R.layout.yk_dialog_message_to_normal_img_item, null);
                    photoRId = R.id.dialog_message_to_normal_item_photo_iv;
                } else {
                    converView = inflater.inflate(R.layout.yk_dialog_message_from_normal_img_item, null);
                    photoRId = R.id.dialog_message_from_normal_item_photo_iv;
                }

                holder.imageView = (MaskedImageView) converView.findViewById(photoRId);
                holder.uploadProgressBar = (ProgressBar) converView.findViewById(R.id.dialog_message_normal_item_photo_upload_pb);
                mProgressManager.createTimerTask(converView.findViewById(R.id.chat_rl), R.id.dialog_message_normal_item_photo_upload_pb, 0, 0);
                break;
            default:
                break;
        }
        return converView;
    }

    /**
     * Only compares the sender with the local sender id; act and zero sender are not checked here.
     */
    private boolean isDialogMessageFromMyself(DialogMessageData data) {
        return data.getSender() == mSenderId;
    }

    /**
     * Returns the recycled row only when its root id matches the layout the message needs, else
     * null. The image type covers two layouts, one per side, so the ListView's recycling by view
     * type alone cannot keep them apart.
     */
    private View checkConvertView(View convertView, int viewType, DialogMessageData dmd) {
        if (convertView != null) {
            switch (viewType) {
                case TYPE_TEXT:
                    if (convertView.getId() != R.id.dialog_message_normal_text_item) {
                        convertView = null;
                    }
                    break;
                case TYPE_FILE:
                    if (convertView.getId() != R.id.dialog_message_normal_file_item) {
                        convertView = null;
                    }
                    break;
                case TYPE_IMG:
                    if (isDialogMessageFromMyself(dmd)) {
                        if (convertView.getId() != R.id.dialog_message_to_normal_img_item) {
                            convertView = null;
                        }
                    } else {
                        if (convertView.getId() != R.id.dialog_message_from_normal_img_item) {
                            convertView = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * The image check comes first, so an image message is an image row even if it also has files.
     * A null or empty file list makes a text row.
     */
    @Override
    public int getItemViewType(int position) {
        DialogMessageData data = dataList.get(position);
        if (data.isImageMessage()) {
            return TYPE_IMG;
        }

        ArrayList<DialogMessageFileData> fileDataList = data.getFileList();
        if (fileDataList != null && fileDataList.size() > 0) {
            return TYPE_FILE;
        }

        return TYPE_TEXT;
    }

    private ProgressSyncManager mProgressManager;
    /**
     * Asks before resending the message at the tapped fail icon's position. Confirming sets a
     * non-image message to status 2 and resends it through the fragment, or sets an image to
     * status 4 and asks the network manager to reload it by dialog id and file hash; the list is
     * then redrawn so the spinner or upload bar appears.
     */
    public View.OnClickListener mFailViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            DialogMessageData data = dataList.get(position);

            DialogHelper dialogHelper = DialogHelper.build(context);
            dialogHelper.setTitle(context.getString(R.string.tip)).setMessage(context.getString(R.string.tip_resend));
            dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    if (!data.isImageMessage()) {
                        data.setStatus(2);
                        mFragment.sendMessageCrossThread(data);
                    } else {
                        data.setStatus(4);
                        NetManager.getInstance().setItemReload(context, data.getDialogId(), data.getMetaData().getFileHash());
                    }
                    notifyDataSetChanged();
                }
            }).setOnNegativeListener(null).create().show();
        }
    };


    /**
     * Caches one row's views; the type-specific fields are set only for rows of that type.
     */
    static class ViewHolder {
        TextView dateText;
        EmojiconTextView contentText;
        MaskedImageView imageView;
        RelativeLayout textContainer;
        LinearLayout contentContainer;
        ProgressBar sendProgressBar;
        ProgressBar uploadProgressBar;
        ImageView avatarView;
        ImageView failIcon;
        RelativeLayout chatContainer;
        TextView senderNameText;
        ImageView fileIcon;
        TextView fileNameText;
        TextView fileSizeText;
    }
}

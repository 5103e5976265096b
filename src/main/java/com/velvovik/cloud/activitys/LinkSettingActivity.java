package com.velvovik.cloud.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.ShareLinkData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Settings for a share link of one file: expiry, whether the link allows download, and an
 * optional password. Sending creates the link and hands it on the way "shareAction" asks for
 * (copy, SMS, email, WeChat session or timeline, QQ).
 */
public class LinkSettingActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Day counts of the first four link_failure_time_items entries; -1 is "never expires".
     */
    private static final int[] EXPIRE_DAYS = {-1, 2, 7, 30};

    private FileData mFileData;
    private int mShareAction;
    private int mLinkMaxDay;
    private String mDeadline;
    private TextView mDeadline_tv;
    private SwitchCompat mDownload_sc;
    private EditText mPassword_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_setting);
        mFileData = getIntent().getParcelableExtra("filedata");
        mShareAction = getIntent().getIntExtra("shareAction", ShareLinkData.SHARE_LINK_ACTION_COPY);
        setTitle(getIntent().getStringExtra("shareTitle"));
        PropertyData propertyData = getIntent().getParcelableExtra("mount_property_data");
        // -1 means links may live forever; a positive value caps their days.
        mLinkMaxDay = propertyData == null ? -1 : propertyData.getLinkMaxDay();

        ((ImageView) findViewById(R.id.file_item_pic)).setImageResource(mFileData.getExt(this));
        ((TextView) findViewById(R.id.file_item_name)).setText(mFileData.getFilename());
        ((TextView) findViewById(R.id.file_item_size)).setText(mFileData.getDir() == 1 ? "" :
                Util.formatFileSize(this, mFileData.getFilesize()));
        mDeadline_tv = (TextView) findViewById(R.id.link_setting_deadline_tv);
        mDownload_sc = (SwitchCompat) findViewById(R.id.link_setting_download_sc);
        mPassword_et = (EditText) findViewById(R.id.link_setting_password_et);
        findViewById(R.id.link_setting_deadline_rl).setOnClickListener(this);
        setDeadlineChoice(getDeadlineItems(), mLinkMaxDay > 0 ? 0 : 2);
    }

    private String[] getDeadlineItems() {
        if (mLinkMaxDay > 0) {
            return new String[]{String.format(getString(R.string.yk_link_setting_custom_days), mLinkMaxDay)};
        }
        return Arrays.copyOf(getResources().getStringArray(R.array.link_failure_time_items), EXPIRE_DAYS.length);
    }

    private void setDeadlineChoice(String[] items, int index) {
        mDeadline_tv.setText(items[index]);
        int days = mLinkMaxDay > 0 ? mLinkMaxDay : EXPIRE_DAYS[index];
        mDeadline = days == -1 ? "-1" : YKUtil.getExpireDate(days, SDF, false);
    }

    @Override
    public void onClick(View view) {
        final String[] items = getDeadlineItems();
        DialogHelper.build(this).setItems(items).setTitle(R.string.link_time_dialog_title)
                .setListItemClickListener(new DialogHelper.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        setDeadlineChoice(items, index);
                    }
                }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_btn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_btn) {
            String auth = mDownload_sc.isChecked() ? "download" : "preview";
            // The share action rides in the mount id slot; ShareLinkData carries it back.
            YKHttpEngine.getInstance().getFileLink(this, mShareAction, mFileData, null, mDeadline, auth,
                    mPassword_et.getText().toString().trim(), "", null, 0, -1);
            UtilDialog.showDialogLoading(this, getString(R.string.tip_is_handling), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestType, Object result, int errorCode) {
        if (requestType != YKHttpEngine.API_ID_FILE_LINK) {
            return;
        }
        UtilDialog.dismissLoadingDialog(this);
        if (errorCode == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        ShareLinkData data = (ShareLinkData) result;
        if (data == null || !data.isOK()) {
            UtilDialog.showNormalToast(data == null ? getString(R.string.tip_connect_server_failed) : data.getErrorMsg());
            return;
        }
        shareLink(data);
        finish();
    }

    private void shareLink(ShareLinkData data) {
        String link = data.getLink();
        String fileName = data.getFileData().getFilename();
        switch (data.getShareLinkActionType()) {
            case ShareLinkData.SHARE_LINK_ACTION_COPY:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(fileName, link));
                UtilDialog.showNormalToast(R.string.tip_is_copyed_to_clipboard);
                break;
            case ShareLinkData.SHARE_LINK_ACTION_SMS:
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                smsIntent.putExtra("sms_body", fileName + " " + link);
                startActivity(smsIntent);
                break;
            case ShareLinkData.SHARE_LINK_ACTION_EMAIL:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Constants.EMAIL_LINK_CONTENT_FORMAT,
                        link, link, fileName, Util.formatFileSize(this, data.getFileData().getFilesize()),
                        mDeadline_tv.getText(), getString(R.string.app_name))));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.title_send_email)));
                break;
            case ShareLinkData.SHARE_LINK_ACTION_SHARE_TO_WX_SESSION:
            case ShareLinkData.SHARE_LINK_ACTION_SHARE_TO_WX_TIMELINE:
                YKUtil.shareToWeiXinWithSDK(this, fileName, link, getFileIcon(data.getFileData()), link,
                        data.getShareLinkActionType() == ShareLinkData.SHARE_LINK_ACTION_SHARE_TO_WX_TIMELINE);
                break;
            case ShareLinkData.SHARE_LINK_ACTION_SHARE_TO_QQ:
                YKUtil.shareToQQWithSDK(this, fileName, link, null, link, null);
                break;
        }
    }

    /**
     * The file type icon drawn into a bitmap, as WeChat wants a thumbnail.
     */
    private Bitmap getFileIcon(FileData fileData) {
        Drawable drawable = ContextCompat.getDrawable(this, fileData.getExt(this));
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 120, 120);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}

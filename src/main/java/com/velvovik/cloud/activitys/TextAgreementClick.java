/*
 * A clickable text span that opens the user agreement page in the in-app web view, titled from a
 * string resource, and draws its link text blue without an underline.
 */
package com.velvovik.cloud.activitys;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;

public class TextAgreementClick extends ClickableSpan {

    @Override
    public void onClick(View v) {
        // Sets the flag on the shared start-screen instance to false before opening the page, so
        // that instance must exist when the span is clicked.
        StartActivity.getIntance().bNeedAlarm = false;
        FunctionExtendWebViewActivity.actionSlideWindow(GKApplication.getInstance(), GKApplication.getInstance().getResources().getString(R.string.setting_agreement1), "https://www.cloudapp.example/mobile/agreement/");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the default link style first; only the colour and underline are then
        // overridden.
        ds.setColor(GKApplication.getInstance().getResources().getColor(R.color.color_blue));
        ds.setUnderlineText(false);
    }
}

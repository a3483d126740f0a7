/*
 * Builds the real-name page. createView inflates the layout and keeps its views. populate runs
 * each time the page is shown and sets the title and the click handlers. Submitting sends the
 * trimmed name and ID number, together with the session uid, through ActiveApi. Whichever answer
 * comes back, the success message or the failure message, is written to the result line.
 */
package com.dalterio.module.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.ui.SideDialog;
import com.dalterio.module.account.view.base.BasePage;
import com.dalterio.module.common.api.ActiveApi;
import com.dalterio.module.session.SessionConstants.SessionHolder;

/**
 * Real-name page: the name and ID number go to the server, whose answer is shown below.
 */
public class RealNamePage extends BasePage {

    private TextView titleView;
    private RelativeLayout backLayout;
    private EditText nameEdit;
    private EditText idEdit;
    private Button submitButton;
    private TextView resultView;

    public RealNamePage(SideDialog dialog) {
        super(dialog);
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by name at run time, so these names must match the
        // resources bundled with the app.
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_real_name_layout", context), null);
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", context));
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", context));
        nameEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_rn_name_et", context));
        idEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_rn_id_et", context));
        submitButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_rn_submit_btn", context));
        resultView = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_rn_result_tv", context));
        return contentView;
    }

    @Override
    protected void populate() {
        titleView.setText(context.getString(ResourceUtil.getStringId("rsdk_fw_real_name", context)));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leads to the More menu through the side dialog.
                dialog.returnToMenu(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old result is cleared first, so an earlier answer is not left showing while
                // the new request runs.
                resultView.setText("");
                // SessionHolder.uid is read when the button is clicked; it is null until a sign-in
                // has set it.
                ActiveApi.submitRealName(context, SessionHolder.uid, nameEdit.getText().toString().trim(),
                        idEdit.getText().toString().trim(), new RequestCallback() {
                            @Override
                            public void onSuccess(ResponseData response) {
                                resultView.setText(response.message);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                resultView.setText(message);
                            }
                        });
            }
        });
    }
}

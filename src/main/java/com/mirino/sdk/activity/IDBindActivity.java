/*
 * Asks the user for a real name and ID number and checks them with the server. The submit button
 * is enabled only when the trimmed name is non-empty and IdCardUtils accepts the number, and one
 * shared text watcher re-checks both fields. A successful check stores the age and ID number,
 * posts event 22 and opens a DialogInfoActivity whose layout depends on the age band. This screen
 * then finishes half a second later. A failed check shows the server message and keeps the screen
 * open. Back and outside taps do nothing, and the close button posts event 15 and kills the
 * process.
 */
package com.mirino.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.utils.AppUtils;
import com.mirino.sdk.utils.IdCardUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.mirino.sdk.utils.UserInfoStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IDBindActivity extends Activity {
    EditText nameEdit, idNumberEdit;
    Button submitButton;
    ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View idBindView=LayoutInflater.from(IDBindActivity.this).inflate(ResourceUtils.getLayoutId(this,"bssdk_activity_idbind"),null);
        setContentView(idBindView);
        setFinishOnTouchOutside(false);

        nameEdit=idBindView.findViewById(ResourceUtils.getViewId(getApplicationContext(),"bssdk_id_card_bind_et_name"));
        // Both fields share inputWatcher, so editing either one re-evaluates the submit button.
        nameEdit.addTextChangedListener(inputWatcher);
        idNumberEdit=idBindView.findViewById(ResourceUtils.getViewId(getApplicationContext(),"bssdk_id_card_bindet_id_number"));
        idNumberEdit.addTextChangedListener(inputWatcher);
        closeButton=idBindView.findViewById(ResourceUtils.getViewId(getApplicationContext(),"bssdk_id_card_bind_iv_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isRapidCall()){
                    return;
                }
                // Event 15 is posted before the process is killed.
                EventManager.getInstance().post(15,"正在退出");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        submitButton=idBindView.findViewById(ResourceUtils.getViewId(getApplicationContext(),"btn_check_name_id_number"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isRapidCall()){
                    return;
                }
                // Values are trimmed here just as in the watcher, so the submitted text matches
                // what enabled the button. Until a field changes, the button keeps the enabled
                // state from the layout.
                checkIdCard(nameEdit.getText().toString().trim(),idNumberEdit.getText().toString().trim());
            }
        });
    }

    /**
     * Left empty so that Back does not close the screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void checkIdCard(final String name, final String idNumber) {
        Map<String, String> params = new HashMap<>();
        // The request carries the stored session token and guid along with the trimmed name and
        // number.
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        params.put("real_name", name);
        params.put("id_number",idNumber);

        ApiClient.getInstance()
                .url("https://api.sdk.example/ucentersdk/checkIdCard.html")
                .params(params)
                .execute(new ResponseCallback<BaseResponse<Object>>(BSSDK.getInstance().getActivity()) {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        if(response.isSuccess()){
                            ToastUtils.showShortToast("认证成功");
                            // Characters 6 to 9 of the ID number are read as the birth year, and
                            // age is the current year minus it, ignoring month and day. Example:
                            // birth year Y with current year Y + 15 gives 15, which falls in the
                            // teen band below.
                            String year = idNumber.substring(6,10);
                            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
                            UserInfoStore.setAge(age);
                            UserInfoStore.setIdCard(idNumber);
                            EventManager.getInstance().post(22,idNumber);
                            // Bands: under 8 uses the child layout, 8 to 15 the teen layout and 16
                            // to 17 the sixteen layout, while 18 and over opens no dialog.
                            if (age < 8) {
                                BSSDK.getInstance().getActivity().startActivity(new Intent(BSSDK.getInstance().getActivity(),DialogInfoActivity.class).putExtra("layout","bssdk_activity_dialog_child"));
                            } else if (age < 16) {
                                BSSDK.getInstance().getActivity().startActivity(new Intent(BSSDK.getInstance().getActivity(),DialogInfoActivity.class).putExtra("layout","bssdk_activity_dialog_teen"));
                            } else if (age < 18) {
                                BSSDK.getInstance().getActivity().startActivity(new Intent(BSSDK.getInstance().getActivity(),DialogInfoActivity.class).putExtra("layout","bssdk_activity_dialog_sixteen"));
                            }
                            // The info dialog starts first, and this screen finishes 500 ms later.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }else {
                            // On failure the screen stays open and shows the server's message.
                            ToastUtils.showShortToast(response.getMessage());
                        }
                    }
                });

    }
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = nameEdit.getText().toString().trim();
            String idNumber = idNumberEdit.getText().toString().trim();
            // Leading and trailing spaces are ignored, so a name of only spaces counts as empty.
            boolean submittable = !TextUtils.isEmpty(name) && IdCardUtils.isValidIdCard(idNumber);
            submitButton.setEnabled(submittable);
        }
    };
}

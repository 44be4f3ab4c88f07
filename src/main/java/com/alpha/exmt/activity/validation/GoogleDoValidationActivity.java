/*
 * Sends a 6-digit authenticator code to the server for the operation named by the
 * google_validation_op extra, which defaults to bind. submit checks the code's format locally,
 * then disables the button and shows loading while the request runs. On success it returns
 * RESULT_OK and closes; on failure it re-enables the button so the user can try again.
 */
package com.alpha.exmt.activity.validation;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.alpha.exmt.Base.BaseActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.dao.BaseErr;
import com.alpha.exmt.proto.ProtoBase;

import app.common.core.network.GoogleVerifyRequest;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;

/** The Google authenticator check of an operation ("bind"): the 6-digit code entered is checked by the server. */
public class GoogleDoValidationActivity extends BaseActivity
{
    public static final String TAG = "GoogleDoValidation";

    public EditText codeEditText;

    public Button submitButton;

    /**
     * A missing or empty extra keeps bind.
     */
    public String op = "bind";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_do_validation);
        String extraOp = getIntent().getStringExtra("google_validation_op");
        if (StringUtils.isNotEmpty(extraOp))
        {
            op = extraOp;
        }
        codeEditText = findViewById(R.id.googleCodeEt);
        submitButton = findViewById(R.id.googleValidateBtn);
        findViewById(R.id.validationBackTv).setOnClickListener(v -> finish());
        submitButton.setOnClickListener(v -> submit());
    }

    public void submit()
    {
        String code = codeEditText.getText().toString().trim();
        // After trimming, the code must be exactly six digits; "12345" or "12a456" gets the
        // invalid-code toast and no request.
        if (!code.matches("\\d{6}"))
        {
            ToastUtils.show(this, getString(R.string.google_validation_code_invalid));
            return;
        }
        // Stays disabled until a reply arrives, so a second tap cannot send the code twice.
        submitButton.setEnabled(false);
        showLoading();
        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.VerifyParams(op, code),
                new ProtoBase.ResponseCallback<BaseErr>()
                {
                    @Override
                    public void onSuccess(BaseErr dao)
                    {
                        hideLoading();
                        // Uses the application context because the activity finishes right after
                        // showing the toast.
                        ToastUtils.show(getApplicationContext(), getString(R.string.google_bind_success));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, BaseErr dao)
                    {
                        hideLoading();
                        submitButton.setEnabled(true);
                        ToastUtils.show(getApplicationContext(),
                                StringUtils.isNotEmpty(msg) ? msg : getString(R.string.try_later));
                    }
                });
    }
}

/*
 * Binds a Google authenticator for the user. On creation it requests a secret and a code from the
 * server. The secret is shown as copyable text and the code is drawn as a QR bitmap, and a help
 * action opening a guide page is added when a guide URL is returned. A long press on the QR image
 * starts the storage-permission flow, which saves the QR frame under DCIM/Camera once no
 * permission is denied. The submit button opens GoogleDoValidationActivity with the "bind"
 * operation. verifyCode links the response callback to saveQrCode, because saving is skipped until
 * a code has arrived.
 */
package com.alpha.exmt.activity.validation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alpha.exmt.Base.BaseStoragePermissionActivity;
import com.alpha.exmt.R;
import com.alpha.exmt.activity.BrowserActivity;
import com.alpha.exmt.dao.GetGoogleVerifyCodeDao;
import com.alpha.exmt.proto.ProtoBase;

import app.common.core.network.GoogleVerifyRequest;
import app.common.core.util.ClipboardUtils;
import app.common.core.util.DialogUtils;
import app.common.core.util.LogUtil;
import app.common.core.util.PermissionUtils;
import app.common.core.util.QrCodeSaver;
import app.common.core.util.QrCodeUtils;
import app.common.core.util.StringUtils;
import app.common.core.util.ToastUtils;
import app.callback.ClickCallback;
import app.constants.Extras;

import java.io.File;

/**
 * Handles the submit click itself and receives the storage-permission result used for saving the
 * QR image.
 */
public class GoogleCodeBuildActivity extends BaseStoragePermissionActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "GoogleCodeBuildActivity";
    public Button submitButton;
    public TextView coinTokenTextView;
    public TextView titleTextView;
    public ImageView zxingImageView;
    public Bitmap qrBitmap;
    public TextView copyTextView;
    public FrameLayout qrFrameLayout;
    /**
     * Stays empty until the request returns a non-empty code, and saveQrCode checks it before
     * writing anything.
     */
    public String verifyCode = "";

    private void setZxingBitmap(String str) {
        LogUtil.i(TAG, "setZxingBitmap");
        // Builds a QR bitmap of the given string with size argument 400, keeps it in qrBitmap and
        // shows it in the image view.
        qrBitmap = QrCodeUtils.createQrBitmap(str, 400);
        zxingImageView.setImageBitmap(qrBitmap);
    }

    private void initViews() {
        titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(R.string.receipt_money);
        copyTextView = findViewById(R.id.tv_copy);
        submitButton = findViewById(R.id.submitBtn);
        coinTokenTextView = findViewById(R.id.tv_coin_token);
        zxingImageView = findViewById(R.id.iv_zxing);
        qrFrameLayout = findViewById(R.id.qrFl);
        setBackVisible(true);
        setPageTitle(getString(R.string.bind_google_auth));
    }

    private void loadData() {
        requestGoogleVerifyCode();
    }

    /**
     * request google auth secret and auth token here.
     */
    private void requestGoogleVerifyCode() {
        // The loading indicator shown here is hidden by both the success and failure callbacks.
        showLoading();
        new GoogleVerifyRequest().execute(new GoogleVerifyRequest.RequestParams(), new ProtoBase.ResponseCallback<GetGoogleVerifyCodeDao>() {
            @Override
            public void onSuccess(GetGoogleVerifyCodeDao dao) {
                hideLoading();
                // A null response shows a try-later notice and closes the screen, since there is
                // nothing to bind with.
                if (dao != null) {
                    if (StringUtils.isNotEmpty(dao.result.secret))
                        coinTokenTextView.setText(dao.result.secret);
                    if (StringUtils.isNotEmpty(dao.result.code)) {
                        setZxingBitmap(dao.result.code);
                        // The code is stored only once the QR has been drawn, which is what allows
                        // it to be saved later.
                        verifyCode = dao.result.code;
                    }

                    if(StringUtils.isNotEmpty(dao.result.guideUrl)){
                        // The help action exists only when a guide URL came back. It opens
                        // BrowserActivity with that URL and FINISH_CURRENT_PAGE set to true.
                        setRightAction(getString(R.string.help), R.color.colorPrimary, 0, new ClickCallback() {
                            @Override
                            public void onClick() {
                                super.onClick();
                                startActivity(new Intent(getActivity(), BrowserActivity.class)
                                        .putExtra(Extras.URL,dao.result.guideUrl)
                                        .putExtra(Extras.FINISH_CURRENT_PAGE,true));
                            }
                        });
                    }
                } else {
                    ToastUtils.showNotice(getActivity(), getString(R.string.try_later));
                    finish();
                }
            }

            @Override
            public void onFailure(String msg, GetGoogleVerifyCodeDao dao) {
                hideLoading();
                // The server message is always shown. The error code, URL and description are
                // handed to DialogUtils.handleErrorCode only when a result object is present.
                ToastUtils.show(getApplicationContext(), msg);
                if (dao != null && dao.result != null) {
                    DialogUtils.handleErrorCode(getActivity(),dao.code,dao.result.url,dao.result.desctxt);
                }
            }
        });
    }

    private void bindListeners() {
        // Tapping either the secret text or the copy label copies the secret.
        coinTokenTextView.setOnClickListener(v -> copyCoinToken());
        copyTextView.setOnClickListener(v -> copyCoinToken());
        zxingImageView.setOnLongClickListener(v -> {
            // 保存二维码图像
            if(zxingImageView.getDrawable() instanceof BitmapDrawable){
                requestStoragePermission();
            }
            return false;
        });
        submitButton.setOnClickListener(this::onClick);
    }

    private void copyCoinToken() {
        // When no secret is shown, nothing is copied and no toast appears.
        if (StringUtils.isEmpty(coinTokenTextView.getText().toString())) return;
        ClipboardUtils.copy(getApplicationContext(), coinTokenTextView.getText().toString());
        ToastUtils.show(this, getString(R.string.copy_success));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_code_build_activity);
        // The views must exist before the request callbacks write the secret, the QR image and the
        // help action into them.
        initViews();
        loadData();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button's id is handled, and clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.submitBtn:
                // 绑定
                startActivity(new Intent(getActivity(), GoogleDoValidationActivity.class)
                        .putExtra(Extras.GOOGLE_VALIDATION_OP, "bind"));
                break;
        }
    }

    @Override
    public void requestStoragePermission() {
        // An empty denied list saves straight away. Otherwise the denied permissions are requested
        // with request code 100, and the result arrives in onRequestPermissionsResult.
        String[] permissions = PermissionUtils.getDeniedPermissions(this);
        if (permissions.length == 0) {
            saveQrCode();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // saves only once the storage permissions are granted.
        if (PermissionUtils.getDeniedPermissions(this).length == 0) {
            saveQrCode();
        }
    }

    /**
     * 保存二维码图片.
     */
    private void saveQrCode() {
        // The folder is the external storage root followed by DCIM/Camera, ending with a
        // separator.
        String pictureFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        if (StringUtils.isNotEmpty(verifyCode)) {
            // Writes the image of the frame holding the QR code into that folder as
            // googlecode.png.
            QrCodeSaver.saveViewImage(this, qrFrameLayout, pictureFilePath, "/googlecode.png");
        }
    }
}

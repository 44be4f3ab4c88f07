package com.alpha.exmt.activity;

import com.alpha.exmt.Base.BaseActivity;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public class ZXingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Both PermissionCallbacks callbacks have empty bodies, so requestCode and perms are never used.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

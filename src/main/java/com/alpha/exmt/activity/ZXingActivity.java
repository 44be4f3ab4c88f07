package com.alpha.exmt.activity;

import com.alpha.exmt.Base.BaseActivity;

import j.a.a.c_2;

import java.util.List;

public class ZXingActivity extends BaseActivity implements c_2.c_3 {


    /**
     * Both c_2.c_3 callbacks have empty bodies, so requestCode and perms are never used.
     */
    @Override
    public void a(int requestCode, List<String> perms) {

    }

    @Override
    public void b(int requestCode, List<String> perms) {

    }
}

/*
 * Hosts RootFragmentDetail as the whole content view, handing it the launching intent's extras as
 * arguments so it can read which root guide to show and whether to add a status bar.
 */
package com.braroza.guide.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class RootActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        RootFragmentDetail fragmentDetail = new RootFragmentDetail();
        fragmentDetail.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(android.R.id.content, fragmentDetail);
        fragmentTransaction.commit();
    }

}

package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity Class extends from {@link AppCompatActivity}
 * * Shows the participants of a war
 */
public class WarParticipantsActivity extends AppCompatActivity {

    //===========================
    //  Static Fields
    //===========================
    private static final String TAG = "WarParticipantsActivity";

    //
    //*********************************************************************************************
    //      Inherent Functions
    //*********************************************************************************************
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only calls through to AppCompatActivity. No layout is set and no extras are read here.
        super.onCreate(savedInstanceState);
    }


}

package com.jaltatia.mf.ui.devicemanage;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jaltatia.mf.ui.fragment.TerminalNormalFragment;

/**
 * Terminals tab of TabActivityGroup: hosts TerminalNormalFragment, the list of the router's
 * connected devices.
 */
public class RouterNormalTerminalActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself; adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TerminalNormalFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Like the other tabs, back goes to the home screen instead of finishing the tab.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Starting the home screen leaves this tab and its group in place for the next return.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}

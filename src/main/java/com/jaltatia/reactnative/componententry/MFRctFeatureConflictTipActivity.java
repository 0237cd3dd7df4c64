/*
 * Hosts the FeatureConflictTip React screen. It adds the launching intent's integer extras "type"
 * and "entrance_type" to the shared launch bundle, and each defaults to 0 when the intent lacks
 * it.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

public class MFRctFeatureConflictTipActivity extends ReactContainerActivity {

    @Override
    protected Bundle createInitialProps() {
        initialProps = ReactContainerActivity.buildLaunchBundle(appContext);
        int type = getIntent().getIntExtra("type", 0);
        initialProps.putInt("type", type);
        int entranceType = getIntent().getIntExtra("entrance_type", 0);
        initialProps.putInt("entrance_type", entranceType);
        return initialProps;
    }

    @Override
    protected String getMainComponentName() {
        return "FeatureConflictTip";
    }
}

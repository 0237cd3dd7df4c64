/*
 * Exposes a loading widget to React Native JavaScript as a native view: each instance starts its
 * animation before it is handed back, and a numeric "type" prop picks the widget's image mode.
 */
package com.jaltatia.reactnative.rctnativeviews;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.jaltatia.mf.ui.widget.RctLoadingView;

/**
 * Bridges RctLoadingView to JavaScript under the name RCTMFLoading.
 */
public class MFRctLoadingViewManager extends SimpleViewManager<RctLoadingView> {

    public static final String REACT_CLASS = "RCTMFLoading";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RctLoadingView createViewInstance(ThemedReactContext reactContext) {
        RctLoadingView loadingView = new RctLoadingView(reactContext);
        loadingView.startAnimation();
        return loadingView;
    }

    @ReactProp(name = "type")
    public void setType(RctLoadingView view, int type){
        // Only a type of 1 passes true to setImageView; every other value, such as 0 or 2, passes
        // false.
        view.setImageView(type==1);
    }
}

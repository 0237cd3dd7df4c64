package com.jaltatia.reactnative.rctnativeviews;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.jaltatia.mf.ui.widget.LoadingView2;

/**
 * Bridges LoadingView2 to JavaScript under the name RCTMFLoading.
 */
public class MFRctLoadingViewManager extends SimpleViewManager<LoadingView2> {

    public static final String REACT_CLASS = "RCTMFLoading";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LoadingView2 createViewInstance(ThemedReactContext reactContext) {
        LoadingView2 loadingView2 = new LoadingView2(reactContext);
        // The spinner animates from creation, with no prop needed.
        loadingView2.startAnimation();
        return loadingView2;
    }

    @ReactProp(name = "type")
    public void setType(LoadingView2 view, int type){
        // Only type 1 passes true; every other value passes false.
        view.setImageView(type==1);
    }
}

/*
 * Exposes a SlipButton toggle to React Native as a native switch. Each created button gets its own
 * listener that turns state changes into a "topChange" event carrying an "enable" boolean. The
 * exported constants map that event to the onChange prop. The "disabled" and "value" props set the
 * enabled and on/off state.
 */
package com.jaltatia.reactnative.rctnativeviews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.jaltatia.mf.ui.widget.SlipButton;

import java.util.Map;

public class MFRctSwitchViewManager extends SimpleViewManager<SlipButton> {

    public static final String REACT_CLASS = "RCTMFSwitch";
    private class ChangeListener implements SlipButton.OnChangedListener{
        private SlipButton slipButton;
        ChangeListener(SlipButton slipButton){
            this.slipButton  = slipButton;
        }
        /**
         * The cast holds because createViewInstance builds the button with a ThemedReactContext,
         * which is a ReactContext; getId() is the view's React tag, so JavaScript routes the event
         * to the matching component.
         */
        @Override
        public void onChanged(boolean checkState) {
            WritableMap e = Arguments.createMap();
            e.putBoolean("enable",checkState);
            ((ReactContext) slipButton.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(slipButton.getId(), "topChange", e);
        }
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected SlipButton createViewInstance(ThemedReactContext reactContext) {
        SlipButton slipButton = new SlipButton(reactContext);
        slipButton.setOnChangedListener(new ChangeListener(slipButton));
        return slipButton;
    }

    @ReactProp(name = "disabled",defaultBoolean = true)
    public void setEnable(SlipButton view, boolean enable){
        // The prop means "disabled", so it is inverted: disabled true calls setEnabled(false), and
        // when the prop is unset the default of true leaves the button disabled.
        view.setEnabled(!enable);
    }

    @ReactProp(name = "value")
    public void setSource(SlipButton view, boolean value){
        view.setTurnOn(value);
    }
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put("topChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")))
                .build();
    }
}

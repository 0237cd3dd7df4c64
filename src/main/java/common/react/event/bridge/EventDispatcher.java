package common.react.event.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

/**
 * Passes a native reply on to the React pages as a device event whose body holds the event's
 * id, param0, param1 and lparam (the keys MFAndroidAppUtil.handleErrorMsg reads back).
 */
public class EventDispatcher {

  public void dispatch(String eventName, MFAppEvent.AppEvent appEvent) {
    ReactContext reactContext = MFRctControlModule.sReactContext;
    // Until the control module has stored a context, events are dropped without any trace.
    if (reactContext != null) {
      try {
        WritableMap event = Arguments.createMap();
        event.putInt("id", appEvent.id);
        event.putInt("param0", appEvent.param0);
        event.putInt("param1", appEvent.param1);
        // The React map has no long type, so lparam goes out as a double. Values beyond 2^53 lose
        // precision.
        event.putDouble("lparam", appEvent.lparam);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, event);
      } catch (Exception e) {
        // the event is dropped when it cannot be delivered
      }
    }
  }
}

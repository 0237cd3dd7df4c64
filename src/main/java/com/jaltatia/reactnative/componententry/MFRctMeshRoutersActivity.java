/*
 * Hosts the MeshDeviceList React screen and tells JavaScript through MeshTimerEvent to switch its
 * timer state: it sends 1 when the activity pauses and 0 when it resumes.
 */
package com.jaltatia.reactnative.componententry;

public final class MFRctMeshRoutersActivity extends ReactContainerActivity {

    @Override
    protected void onPause() {
        super.onPause();
        //通知前端切换 Mesh 计时状态
        emitDeviceEvent("MeshTimerEvent", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通知前端切换 Mesh 计时状态
        emitDeviceEvent("MeshTimerEvent", 0);
    }

    @Override
    protected String getMainComponentName() {
        return "MeshDeviceList";
    }
}

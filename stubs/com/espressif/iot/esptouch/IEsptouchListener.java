// Stand-in for the EspTouch library's IEsptouchListener (com.espressif.iot.esptouch), which no registry
// here serves. Called, on the thread running the task, for each device that answered.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {

    void onEsptouchResultAdded(EsptouchResult result);
}

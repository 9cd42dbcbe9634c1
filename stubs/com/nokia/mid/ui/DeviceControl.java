// Stand-in for the Nokia UI API of the phone (no registry serves it): this machine has no
// vibrator, so a request to vibrate is written as one line.
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int freq, long duration)
    {
        System.out.println("DeviceControl.startVibra freq=" + freq + " duration=" + duration);
    }
}

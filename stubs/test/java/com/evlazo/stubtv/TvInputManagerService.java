/*
 * Stand-in of the TV's input manager service (the system service behind TvInputManager), which
 * belongs to the TV and cannot be had here: it lists the TV inputs that it is given.
 */
package com.evlazo.stubtv;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputInfo;
import android.os.Parcel;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TV input manager service. publish makes it the device's Context.TV_INPUT_SERVICE,
 * so that getSystemService(TV_INPUT_SERVICE) gives a TvInputManager over it. Each call of
 * ITvInputManager goes to the method of the same signature here; the calls that have none answer
 * null, 0 or false.
 */
public class TvInputManagerService {
    private final List<TvInputInfo> mInputs = new ArrayList<>();

    /**
     * Publishes a service with inputs of these ids (an input service's component, flattened as
     * TvInputInfo makes its ids); a TvInputManager made afterwards reaches it.
     */
    public static void publish(String... inputIds) {
        TvInputManagerService service = new TvInputManagerService();
        for (String inputId : inputIds) {
            service.mInputs.add(input(inputId));
        }
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class,
                ReflectionHelpers.createDelegatingProxy(ITvInputManager.class, service));
    }

    /** An input as the service parcels it to apps: its service and id, no label, icons or HDMI device. */
    private static TvInputInfo input(String inputId) {
        ComponentName component = ComponentName.unflattenFromString(inputId);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = component.getPackageName();
        resolveInfo.serviceInfo.name = component.getClassName();
        resolveInfo.serviceInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.serviceInfo.applicationInfo.packageName = component.getPackageName();
        Parcel parcel = Parcel.obtain();
        try {
            resolveInfo.writeToParcel(parcel, 0);
            parcel.writeString(inputId);
            parcel.setDataPosition(0);
            return TvInputInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public List<TvInputInfo> getTvInputList(int userId) {
        return mInputs;
    }
}

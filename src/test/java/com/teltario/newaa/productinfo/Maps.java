package com.teltario.newaa.productinfo;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Google Maps runtime, used by the where-to-buy tests: the real one comes from
 * Google Play services, which Robolectric lacks, so no map can draw. It plays the maps library's
 * part: initializes the camera and marker-icon factories and hands the activity a GoogleMap whose
 * delegate keeps the markers added (cleared by clear()).
 */
final class Maps {
    final List<MarkerOptions> markers = new ArrayList<>();

    private Maps() {
    }

    /** The map of the activity, as onMapReady would hand it over. */
    static Maps ready(WheretoBuyActivity activity) throws Exception {
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        Method init = null;
        for (Method m : BitmapDescriptorFactory.class.getMethods()) {
            if (m.getName().equals("zza") && m.getParameterTypes().length == 1) {
                init = m;
            }
        }
        init.invoke(null, fake(init.getParameterTypes()[0], null));
        Maps maps = new Maps();
        activity.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class, maps)));
        return maps;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions m : markers) {
            if (m.getTitle() != null) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    /** An object of the interface answering every call with an empty value. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Maps maps) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (maps != null && method.getName().equals("addMarker")) {
                maps.markers.add((MarkerOptions) args[0]);
            } else if (maps != null && method.getName().equals("clear")) {
                maps.markers.clear();
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            } else if (r == float.class) {
                return 0f;
            } else if (r == int.class) {
                return 0;
            } else if (r == double.class) {
                return 0d;
            } else if (r == long.class) {
                return 0L;
            } else if (r.getName().equals("com.google.android.gms.dynamic.IObjectWrapper")) {
                return ObjectWrapper.wrap(method.getName());
            } else if (r.isInterface() && !r.getName().equals("android.os.IBinder")) {
                return fake(r, null);
            }
            return null;
        });
    }
}

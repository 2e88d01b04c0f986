/* Stand-in for Google Play services (Maps SDK): SupportMapFragment.
 * Runs in place of the real Maps SDK on this machine: its view is a plain FrameLayout on which
 * taps reach the fragment's GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A fragment showing a map; one {@link GoogleMap} per fragment. */
public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks asked for before the view existed. */
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    /**
     * The map's surface: a FrameLayout where an ACTION_DOWN followed by an ACTION_UP within the
     * touch slop and before the long-press timeout is a tap on the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setOnTouchListener(new View.OnTouchListener() {
            private boolean down;
            private float downX;
            private float downY;
            private long downTime;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        down = true;
                        downX = event.getX();
                        downY = event.getY();
                        downTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean close = Math.hypot(event.getX() - downX, event.getY() - downY)
                                <= ViewConfiguration.get(view.getContext()).getScaledTouchSlop()
                                && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout();
                        if (down && close) map.onTap(event.getX(), event.getY());
                        down = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        down = false;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return surface;
    }

    /** Posts callback.onMapReady(map) once the view exists (right away if it already does). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}

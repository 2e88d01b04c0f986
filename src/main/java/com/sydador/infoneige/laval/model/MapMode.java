/*
 * Lazily created singleton that holds the current map mode as an int and reports each change to
 * one registered listener. The mode starts as ALTERNATE_PARKING (1).
 */
package com.sydador.infoneige.laval.model;

public class MapMode {
    private static MapMode mInstance;

    /**
     * Writing this public field directly skips the listener; only setValue notifies it.
     */
    public int value = MapModeItems.ALTERNATE_PARKING;

    protected MapMode(){}

    private OnMapModeChangeListener listener;

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnMapModeChangeListener(OnMapModeChangeListener listener) {
        this.listener = listener;
    }

    public static synchronized MapMode getInstance(){
        if(null == mInstance){
            mInstance = new MapMode();
        }
        return mInstance;
    }

    public void setValue(int value) {
        this.value = value;
        if (listener != null) {
            listener.onMapModeChanged(value);
        }
    }

    public interface OnMapModeChangeListener {
        void onMapModeChanged(int mapMode);
    }

    public static class MapModeItems {
        public static final int ALTERNATE_PARKING = 1;
        public static final int SNOW_REMOVAL = 0;
    }
}

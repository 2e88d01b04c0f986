/*
 * Lazily created singleton shaped like MapMode that holds an int value and reports changes to one
 * listener. The value starts as SNOW_REMOVAL (0).
 */
package com.sydador.infoneige.laval.model;

public class MapType {
    private static MapType mInstance;

    public int value = MapModeItems.SNOW_REMOVAL;

    protected MapType(){}

    private OnMapModeChangeListener listener;

    /**
     * A new listener replaces the previous one.
     */
    public void setOnMapModeChangeListener(OnMapModeChangeListener listener) {
        this.listener = listener;
    }

    public static synchronized MapType getInstance(){
        if(null == mInstance){
            mInstance = new MapType();
        }
        return mInstance;
    }

    /**
     * Stores the value and calls the listener if one is set. Assigning the public field directly
     * skips this callback.
     */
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

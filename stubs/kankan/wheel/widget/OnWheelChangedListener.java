// Stand-in for OnWheelChangedListener of the kankan android-wheel library.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

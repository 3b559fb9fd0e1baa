// Stand-in for android-pickers (not served here): receives the items picked in a LinkagePicker (third is null with two columns).
package cn.addapp.pickers.listeners;

public interface OnMoreItemPickListener<T> {
    void onItemPicked(T first, T second, T third);
}

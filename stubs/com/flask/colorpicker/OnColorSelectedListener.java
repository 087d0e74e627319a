// Stand-in for QuadFlask colorpicker's OnColorSelectedListener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}

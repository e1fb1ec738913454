// Stand-in for MPAndroidChart's Legend: a colour mark and the label of each data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Three forms only; MPAndroidChart's LegendForm also has NONE, EMPTY and DEFAULT.
     */
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}

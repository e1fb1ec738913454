/*
 * A dialog preference that edits one int with a seek bar and shows it with a percent sign. The XML
 * default reaches mDefault through onGetDefaultValue. onSetInitialValue writes the summary from
 * the stored value. onBindDialogView finds, sizes and fills the bar each time the dialog opens,
 * and onDialogClosed saves the bar's progress only on OK and only if the change listener accepts
 * it. Until something is persisted, every read falls back to mDefault.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Setting with a seek bar in a dialog; stores a number (int) from 0 to android:max under its
 * key. OK stores it if the OnPreferenceChangeListener agrees.
 */
public class SeekBarDialogPreference extends DialogPreference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMax;
    /**
     * Fallback for getValue while nothing is persisted under the key; it stays 0 unless the XML
     * gives a default.
     */
    private int mDefault = 0;
    private SeekBar mSeekBar;
    private TextView mValueText;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:max from the preference's own XML attributes; with no such attribute the
        // bar's top is 100, so the range is 0 to 100.
        mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        setDialogLayoutResource(R.layout.dialog_seekbar_preference);
        setPositiveButtonText(R.string.button_okay);
        setNegativeButtonText(R.string.button_abort);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        mDefault = a.getInt(index, 0);
        return mDefault;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue && defaultValue != null) {
            mDefault = (Integer) defaultValue;
        }
        // getValue reads the persisted int and falls back to mDefault, so the summary shows the
        // stored value if there is one and otherwise the default, for example "40 %".
        setSummary(getValue() + " %");
    }

    public int getValue() {
        return getPersistedInt(mDefault);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mSeekBar = view.findViewById(R.id.seekbar_preference_bar);
        mValueText = view.findViewById(R.id.seekbar_preference_value);
        mSeekBar.setMax(mMax);
        // The bar starts at the stored value each time the dialog opens, not at where the thumb
        // was left on a cancelled visit.
        mSeekBar.setProgress(getValue());
        mValueText.setText(getValue() + " %");
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb; nothing is stored until the dialog is closed
                // with OK.
                mValueText.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel leaves the stored value and summary unchanged; the null check covers a close
        // before any dialog view was bound.
        if (positiveResult && mSeekBar != null) {
            int value = mSeekBar.getProgress();
            // A listener that returns false vetoes the value: nothing is persisted and the summary
            // keeps the old number.
            if (callChangeListener(value)) {
                persistInt(value);
                setSummary(value + " %");
            }
        }
    }
}

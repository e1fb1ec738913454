/*
 * Shows a picker dialog for one interval entry: a spinner of category names loaded from
 * KategorieDB and a day number from 0 to 720. The constructor picks the starting category and day,
 * onCreate wires both widgets, and their listeners keep the public fields setSelect and number
 * current. The caller builds the dialog with its own positive callback and reads those two fields
 * there. It indexes a freshly loaded name list with setSelect, so both name lists must come in the
 * same order.
 */
package de.galrimex.Arbeitskalender.Intervall;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatSpinner;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;

public class DialogIntervall extends MaterialDialog {
    private Context mCtx;
    public int number = 0;
    private String[] list;
    private int last = 0;
    public int setSelect = 0;
    public DialogIntervall(Builder builder, int last, String kategorie) {
        super(builder);
        mCtx = getContext();
        KategorieDB kdb = new KategorieDB(mCtx);
        list = kdb.getKategorieNamesList();

        // Editing an entry: the spinner starts at the index whose name equals kategorie. The loop
        // has no break, so with duplicate names the last match wins, and with no match it stays 0.
        // The day is kept as given.
        if (kategorie != null) {
            for (int i = 0; i < list.length; i++) {
                if (kategorie.equals(list[i])) {
                    setSelect = i;
                }
            }

            this.last = last;
            number = this.last;
        } else {
            // New entry: last is the highest day so far, so the proposal is one more, e.g. 5 gives
            // 6. With 0 both fields stay 0.
            if (last != 0) {
                number = last + 1;
                this.last = number; // Default ist der Vorherige Tag + 1
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatSpinner dialogintervall_spinner = (AppCompatSpinner) findViewById(R.id.dialogintervall_spinner);
        MaterialNumberPicker dialogintervall_numberpicker = (MaterialNumberPicker) findViewById(R.id.dialogintervall_number);
        dialogintervall_numberpicker.setBackgroundColor(Color.TRANSPARENT);

        dialogintervall_numberpicker.setMinValue(0);
        dialogintervall_numberpicker.setMaxValue(720);
        dialogintervall_numberpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                number = newVal;
            }
        });
        // number was seeded in the constructor, so it already holds this value if the user never
        // turns the picker.
        dialogintervall_numberpicker.setValue(last);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogintervall_spinner.setAdapter(adapter);
        dialogintervall_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setSelect = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dialogintervall_spinner.setSelection(setSelect);
    }
}

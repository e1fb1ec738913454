/*
 * Activity that only shows the activity_intervall_preview layout. INTENT_INTERVALL is a public
 * Intent extra key.
 */
package de.galrimex.Arbeitskalender.Intervall;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.galrimex.Arbeitskalender.R;

public class IntervallPreviewActivity extends AppCompatActivity
{
    public static final String INTENT_INTERVALL = "intent_intervall";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intervall_preview);
    }
}

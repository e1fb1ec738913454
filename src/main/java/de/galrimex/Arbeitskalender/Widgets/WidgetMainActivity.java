/*
 * Shows a screen listing every placed agenda widget and week widget, where tapping a row opens
 * WidgetAgendaConfigure for that widget. On each resume, WidgetLoader asks the widget manager for
 * the ids of both provider classes and builds WidgetsOnScreen entries, and FillList then either
 * installs WidgetRecyclerAdapter over that list or shows an empty-state text. An entry's Type
 * label is both the displayed text and the key that picks the preview image and the provider value
 * sent to the configure screen. The public constants name the extras and provider values that
 * screen receives, and WidgetAgenda_4x4 uses WIDGET_CLASS_AGENDA_4x4 to find its own instances.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

public class WidgetMainActivity extends AppCompatActivity {

    /**
     * Extra keys under which onClick passes the provider value and the widget id to
     * WidgetAgendaConfigure.
     */
    public static final String WIDGET_PROVIDER = "widget_provider";
    public static final String WIDGET_ID = "widget_id";

    /**
     * Equals the action that WidgetAgenda_4x4.getPendingIntent sets on its alarm intent.
     */
    public static final String WIDGET_PROVIDER_AGENDA_4x4 = "widget_provider_agenda_4x4";
    public static final Class<?> WIDGET_CLASS_AGENDA_4x4 = WidgetAgenda_4x4.class;

    public static final String WIDGET_PROVIDER_WEEK_1x3 = "widget_provider_week_1x3";
    public static final Class<?> WIDGET_CLASS_WEEK_1x3 = WidgetWeek_1x3.class;

    /**
     * Static, set in onCreate and read by WidgetLoader; onResume always runs after onCreate, so it
     * is set before use.
     */
    private static AppWidgetManager mAWM;
    private TextView InfoText;
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt as a new list on every resume; the adapter reads this field directly rather than
     * holding a copy.
     */
    private ArrayList<WidgetsOnScreen> mWidgets;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set Theme von den Einstellungen
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        // Setzt den Intent Result CANCELED
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_mainactivity);
        mAWM = AppWidgetManager.getInstance(getApplicationContext());

        getSupportActionBar();
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The layout's toolbar becomes the action bar, which is why the title and icon are set
        // only after this call.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("  " + getString(R.string.widget_config_main_title));
        getSupportActionBar()
                .setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_bulletin_board).actionBar().color(Color.WHITE));

        InfoText = findViewById(R.id.main_infotext);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }



    /**
     * Collects agenda widgets first and week widgets second, so every agenda row comes before any
     * week row. Only agenda entries check for the lock screen; week entries keep keyLock false and
     * show as home-screen.
     */
    private void WidgetLoader() {
        mWidgets = new ArrayList<>();

        ComponentName thisWidget = new ComponentName(this, WIDGET_CLASS_AGENDA_4x4);
        int[] widgetIds = mAWM.getAppWidgetIds(thisWidget);
        if (widgetIds.length > 0) {
            for (int widgetId : widgetIds) {
                WidgetsOnScreen widget = new WidgetsOnScreen();
                widget.id = widgetId;

                widget.Type = getString(R.string.agenda_4x4);

                boolean isLocked = false;
                // This check needs Jelly Bean MR1, one level above the check in
                // WidgetAgenda_4x4.updateAppWidget; on older devices every agenda widget counts as
                // home-screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Bundle options = mAWM.getAppWidgetOptions(widgetId);
                    isLocked = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
                }
                widget.keyLock = isLocked;
                mWidgets.add(widget);
            }
        }

        // Widget Type WIDGET_WEEK_1x3
        ComponentName thisWidgetWeek1x3 = new ComponentName(this, WIDGET_CLASS_WEEK_1x3);
        int[] widgetIdsWeek1x3 = mAWM.getAppWidgetIds(thisWidgetWeek1x3);
        if (widgetIdsWeek1x3.length > 0) {
            for (int widgetId : widgetIdsWeek1x3) {
                WidgetsOnScreen widget = new WidgetsOnScreen();
                widget.id = widgetId;

                // The agenda_2x3 label marks a week widget; onBindViewHolder and onClick compare
                // against this string.
                widget.Type = getString(R.string.agenda_2x3);

                mWidgets.add(widget);
            }
        }

    }

    /**
     * Must run after WidgetLoader, since it reads mWidgets; with no widgets the adapter is
     * removed, so rows from an earlier visit disappear.
     */
    private void FillList() {
        if (mWidgets.size() > 0) {
            // The info texts are HTML resources, so their markup is rendered.
            InfoText.setText(Html.fromHtml(getString(R.string.widget_config_main_info)));
            WidgetRecyclerAdapter widgetAdapter = new WidgetRecyclerAdapter();
            mRecyclerView.setAdapter(widgetAdapter);

        } else {
            InfoText.setText(Html.fromHtml(getString(R.string.widget_config_main_info_leer)));
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and Menu passes to the system. Every other key, such as volume,
        // gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            case KeyEvent.KEYCODE_MENU:
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up widgets placed or removed while this screen was in
        // the background.
        WidgetLoader();
        FillList();
    }



    /**
     * One row's data: the widget id, a display label that also serves as the type key, and whether
     * the host is the lock screen.
     */
    private class WidgetsOnScreen {
        int id = 0;
        String Type = "";
        boolean keyLock = false;
    }

    private class WidgetRecyclerAdapter extends RecyclerView.Adapter<WidgetRecyclerAdapter.Viewholder> {

        @NonNull
        @Override
        public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_mainactivity_listrow, parent, false);
            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Viewholder holder, int position) {

            // Set Widget Type
            holder.text.setText(mWidgets.get(position).Type);

            // Set Home Screen or Key Guard
            if (mWidgets.get(position).keyLock) {
                holder.text1.setText(getString(R.string.agenda_key));
            } else holder.text1.setText(getString(R.string.agenda_home));


            // Rows labelled agenda_2x3 get the week preview; all other rows, which are agenda
            // widgets, get the agenda preview.
            if (mWidgets.get(position).Type.equals(getString(R.string.agenda_2x3))){
                holder.image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.widget_week_prev,null));
            } else {
                holder.image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.widget_agenda_prev,null));
            }
        }

        @Override
        public int getItemCount() {
            return mWidgets.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView text;
            TextView text1;
            ImageView image;

            CardView widgetCard;

            public Viewholder(@NonNull View itemView) {
                super(itemView);

                text = itemView.findViewById(R.id.listrow_text);
                text1 = itemView.findViewById(R.id.listrow_text1);
                image = itemView.findViewById(R.id.listrow_image);
                widgetCard = itemView.findViewById(R.id.widget_card);

                // Only the card reacts to taps.
                widgetCard.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows the row's current place in the
                // list.
                Intent intent = new Intent(WidgetMainActivity.this, WidgetAgendaConfigure.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(WIDGET_ID, mWidgets.get(getAdapterPosition()).id);

                // The row label picks the provider value: agenda_4x4 sends
                // WIDGET_PROVIDER_AGENDA_4x4 and agenda_2x3 sends WIDGET_PROVIDER_WEEK_1x3.
                if (mWidgets.get(getAdapterPosition()).Type.equals(getString(R.string.agenda_4x4))) {
                    intent.putExtra(WIDGET_PROVIDER, WIDGET_PROVIDER_AGENDA_4x4);


                } else if (mWidgets.get(getAdapterPosition()).Type.equals(getString(R.string.agenda_2x3))){
                    intent.putExtra(WIDGET_PROVIDER, WIDGET_PROVIDER_WEEK_1x3);
                }

                WidgetMainActivity.this.startActivity(intent);
            }
        }
    }
}

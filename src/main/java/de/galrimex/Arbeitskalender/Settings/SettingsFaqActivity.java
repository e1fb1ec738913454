/*
 * Shows the app's FAQ screen. After applying the theme, it sets up the toolbar with a fixed title
 * and a question icon. It then fills a vertical RecyclerView with nine entries whose titles and
 * texts come from string resources. The entries are FAQ objects handed to SettingsFaqAdapter
 * together with the RecyclerView, which the adapter uses to find the open row when another one is
 * tapped.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

public class SettingsFaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so that the layout is inflated with it.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_faq);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(" FAQ - Frequently Asked Questions");
        getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_comment_question_outline).color(Color.WHITE).sizeDp(24));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change the view's
        // own size.
        recyclerView.setHasFixedSize(true);

        // Insertion order is display order. The adapter numbers rows from their position, so the
        // first entry appears as 1.
        ArrayList<FAQ> listdata = new ArrayList<>();
        listdata.add(new FAQ(getString(R.string.faq_title_1), getString(R.string.faq_text_1)));
        listdata.add(new FAQ(getString(R.string.faq_title_2), getString(R.string.faq_text_2)));
        listdata.add(new FAQ(getString(R.string.faq_title_3), getString(R.string.faq_text_3)));
        listdata.add(new FAQ(getString(R.string.faq_title_4), getString(R.string.faq_text_4)));
        listdata.add(new FAQ(getString(R.string.faq_title_5), getString(R.string.faq_text_5)));
        listdata.add(new FAQ(getString(R.string.faq_title_6), getString(R.string.faq_text_6)));
        listdata.add(new FAQ(getString(R.string.faq_title_7), getString(R.string.faq_text_7)));
        listdata.add(new FAQ(getString(R.string.faq_title_8), getString(R.string.faq_text_8)));
        listdata.add(new FAQ(getString(R.string.faq_title_9), getString(R.string.faq_text_9)));

        SettingsFaqAdapter adapter = new SettingsFaqAdapter(this, listdata, recyclerView);
        recyclerView.setAdapter(adapter);

    }

    /**
     * An inner, non-static class holding one question title and its answer text, read by
     * SettingsFaqAdapter through the two getters.
     */
    class FAQ {
        private String Title;
        private String Text;

        FAQ(String title, String text) {
            Title = title;
            Text = text;
        }

        String getTitle() {
            return Title;
        }

        String getText() {
            return Text;
        }
    }

}

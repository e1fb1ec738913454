/*
 * Lets the user pick a device calendar for one of two stored roles, normal events (0) or holidays
 * (1), chosen by the calendar_type extra. onCreate reads the type and sets the title, info text
 * and card to match. It then loads the stored calendar IDs for both roles from AccountsDB,
 * resolves them through CalendarFunc, and fills a RecyclerView with a CalendarAdapter. Tapping a
 * row replaces the stored account of the role with the tapped calendar, updates the matching
 * fields and redraws the list.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

public class CalendarActivity extends AppCompatActivity {

    public static final String INTENT_CALENDAR_TYPE = "calendar_type";

    /** Calendar Model **/
    public int mCalendarType = 0;
    public CalendarFunc mCalendarNormal;
    /**
     * Stays -1 until AccountsDB returns a stored ID for role 0, and while it is -1 mCalendarNormal
     * is left null. mCalendarIdHoliday works the same way for role 1.
     */
    public int mCalendarIdNormal = -1;
    public CalendarFunc mCalendarHoliday;
    public int mCalendarIdHoliday = -1;

    public AccountsDB mAccDB;

    /** RecyclerView **/
    public RecyclerView mRecyclerView;
    public CalendarAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /** Preferences **/
    private AppPreferences appPref;

    /** Views **/
    private TextView vInfoText;
    private CardView vCardView;

    /** BgDrawer **/
    private PrimaryDrawerItem mItem1, mItem2, mItem3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so any theme it applies is in place
        // when the layout is inflated.
        Theme.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras or a missing key leave the type at 0, the normal-calendar screen.
            mCalendarType = extras.getInt(INTENT_CALENDAR_TYPE, 0);
        }

        appPref = new AppPreferences(this);

        vInfoText = (TextView) findViewById(R.id.calendar_activity_info_text);
        vCardView = (CardView) findViewById(R.id.placeCard);

        mAccDB = new AccountsDB(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Types 0 and 1 each show their own title and info card. Any other value shows the
        // all-events title and hides the card.
        if (mCalendarType == 0) {
            getSupportActionBar().setTitle(R.string.settings_calendar);
            vInfoText.setText(Html.fromHtml(getString(R.string.kalenderactivity_info)));
            vCardView.setVisibility(View.VISIBLE);
        } else {
            if (mCalendarType == 1) {
                getSupportActionBar().setTitle(R.string.settings_feiertag);
                vInfoText.setText(Html.fromHtml(getString(R.string.kalenderactivity_info2)));
                vCardView.setVisibility(View.VISIBLE);
            } else {
                getSupportActionBar().setTitle(R.string.settings_calendar_all_events);
                vCardView.setVisibility(View.GONE);
            }
        }

        // The argument selects the role: 0 for the normal calendar, 1 for the holiday one.
        mCalendarIdNormal = mAccDB.getAccountsID(0);
        mCalendarIdHoliday = mAccDB.getAccountsID(1);

        if (mCalendarIdNormal != -1)
            mCalendarNormal = CalendarFunc.getSystemCalendarFromID(this, mCalendarIdNormal);

        if (mCalendarIdHoliday != -1)
            mCalendarHoliday = CalendarFunc.getSystemCalendarFromID(this, mCalendarIdHoliday);

        mItem1 = new PrimaryDrawerItem().withName(R.string.settings_calendar).withIcon(CommunityMaterial.Icon.cmd_calendar).withIdentifier(1).withSelectable(true);
        // The holiday item is enabled only while the holiday preference is on. Identifiers 1 to 3
        // tell the three items apart.
        mItem2 = new PrimaryDrawerItem().withName(R.string.settings_feiertag).withIcon(CommunityMaterial.Icon.cmd_calendar).withIdentifier(2).withEnabled(appPref.getFeiertagEnable()).withSelectable(true);
        mItem3 = new PrimaryDrawerItem().withName(R.string.settings_calendar_all_events).withIcon(CommunityMaterial.Icon.cmd_calendar_multiple_check).withIdentifier(3).withSelectable(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The initializer of the onItemClickListener field has already run, since field
        // initializers run in the constructor, so the adapter receives a non-null listener.
        mAdapter = new CalendarAdapter(this, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    CalendarAdapter.OnItemClickListener onItemClickListener = new CalendarAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            CalendarFunc item = mAdapter.getItem(position);

            // Type 0 stores the tapped calendar in role 0. Every other type, the all-events type
            // included, stores it in the holiday role 1.
            if (mCalendarType == 0) {
                // Deleting the role's accounts before inserting replaces the previous choice
                // rather than adding to it.
                mAccDB.AccountDeleteAll(0);
                mCalendarIdNormal = item.calId;
                mCalendarNormal = CalendarFunc.getSystemCalendarFromID(CalendarActivity.this, mCalendarIdNormal);
                mAccDB.AccountInsert(item.calId, item.name, item.account, 0, item.account_type, 1);
            } else {
                mAccDB.AccountDeleteAll(1);
                mCalendarIdHoliday = item.calId;
                mCalendarHoliday = CalendarFunc.getSystemCalendarFromID(CalendarActivity.this, mCalendarIdHoliday);
                mAccDB.AccountInsert(item.calId, item.name, item.account, 1, item.account_type, 1);
            }

            // Redraws every row after the selection has changed.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Repeats onCreate's title and card choice for the current mCalendarType, then attaches a
     * fresh adapter so the list is rebuilt. Here the info text is set from the resource id,
     * without Html.fromHtml.
     */
    private void setNavDrawerChanges() {
        if (mCalendarType == 0) {
            getSupportActionBar().setTitle(R.string.settings_calendar);
            vInfoText.setText(R.string.kalenderactivity_info);
            vCardView.setVisibility(View.VISIBLE);
        } else {
            if (mCalendarType == 1) {
                getSupportActionBar().setTitle(R.string.settings_feiertag);
                vInfoText.setText(R.string.kalenderactivity_info2);
                vCardView.setVisibility(View.VISIBLE);
            } else {
                getSupportActionBar().setTitle(R.string.settings_calendar_all_events);
                vCardView.setVisibility(View.GONE);
            }
        }

        mAdapter = new CalendarAdapter(this, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }
}

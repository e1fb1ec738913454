/*
 * Shows the attendees of an event as list rows. Each row gets a display name, the email, a status
 * icon and a role icon, all taken from one UserShowAttendees entry. Icons are drawn from the
 * community material font and tinted with theme colors. Only the first row shows the top divider.
 */
package de.galrimex.Arbeitskalender.CalendarView;

import android.content.Context;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

public class UserStatusRecycleAdapter extends RecyclerView.Adapter<UserStatusRecycleAdapter.ViewHolder> {
    private ArrayList<UserShowAttendees> mList;
    /**
     * Used to build every icon and to resolve its theme color while binding.
     */
    private Context mCtx;

    /**
     * Looks up the row's views once, so binding a recycled row does no view search.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageOwner;
        ImageView imageStatus;
        TextView textUser;
        TextView textEmail;
        ImageView imageDivider;
        ImageView imageDividerTop;

        public ViewHolder(View view){
            super(view);

            imageOwner = (ImageView) view.findViewById(R.id.user_state_owner);
            imageStatus = (ImageView) view.findViewById(R.id.user_state_status);
            textUser = (TextView) view.findViewById(R.id.user_state_user);
            textEmail = (TextView) view.findViewById(R.id.user_state_email);
            imageDivider = (ImageView) view.findViewById(R.id.user_state_divider);
            imageDividerTop = (ImageView) view.findViewById(R.id.user_state_divider_top);
        }
    }

    /**
     * Keeps the list that is passed in and reads it again on every bind and count.
     */
    public UserStatusRecycleAdapter(Context context, ArrayList<UserShowAttendees> arrayList) {
        mList = arrayList;
        mCtx = context;
    }

    @NonNull
    @Override
    public UserStatusRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_user_status, viewGroup, false);
        return new UserStatusRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserStatusRecycleAdapter.ViewHolder viewHolder, int i) {
        // A null or empty name falls back to the email, so that row shows the email twice.
        if (mList.get(i).Name != null && mList.get(i).Name.length() != 0) {
            viewHolder.textUser.setText(mList.get(i).Name);
        } else {
            viewHolder.textUser.setText(mList.get(i).Email);
        }
        viewHolder.textEmail.setText(mList.get(i).Email);
        // The divider is set both ways because a recycled view may come from the first row.
        // Without the VISIBLE branch, the top row could lose its divider after scrolling.
        if (i != 0) {
            viewHolder.imageDividerTop.setVisibility(View.GONE);
        } else {
            viewHolder.imageDividerTop.setVisibility(View.VISIBLE);
        }

        // Accepted gives a green check and declined a red cross. Invited and tentative give grey
        // icons. Any other value, such as no status, gives a yellow question icon.
        if (mList.get(i).Status == CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED) {
            viewHolder.imageStatus.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_check_circle_outline)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_green_500)));
        } else if (mList.get(i).Status == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
            viewHolder.imageStatus.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_close_circle_outline)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_red_500)));
        } else if (mList.get(i).Status == CalendarContract.Attendees.ATTENDEE_STATUS_INVITED) {
            viewHolder.imageStatus.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon2.cmd_help_circle)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_grey_500)));
        } else if (mList.get(i).Status == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE) {
            viewHolder.imageStatus.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_calendar_question)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_grey_500)));
        } else {
            viewHolder.imageStatus.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_calendar_question)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_yellow_500)));
        }

        // The organizer gets a tie. Speaker and performer share the microphone icon. Every other
        // relationship, attendee included, gets a grey account icon.
        if (mList.get(i).isOwner == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER) {
            viewHolder.imageOwner.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon2.cmd_tie)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_blue_grey_500)));
        } else if (mList.get(i).isOwner == CalendarContract.Attendees.RELATIONSHIP_SPEAKER) {
            viewHolder.imageOwner.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon2.cmd_microphone_variant)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_blue_grey_500)));
        } else if (mList.get(i).isOwner == CalendarContract.Attendees.RELATIONSHIP_PERFORMER) {
            viewHolder.imageOwner.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon2.cmd_microphone_variant)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_blue_grey_500)));
        } else {
            viewHolder.imageOwner.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_account)
                    .sizeDp(24).color(Theme.getColor(mCtx, R.color.md_grey_500)));
        }
    }

    @Override
    public int getItemCount() {
        // With no list the adapter shows zero rows.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Plain holder for one attendee row. Status is compared with the Attendees status constants
     * and isOwner with the relationship constants. _id is not read in this adapter.
     */
    public static class UserShowAttendees {
        public String Email;
        public String Name;
        public int _id;
        public int Status;
        public int isOwner;
    }
}

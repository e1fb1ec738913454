/*
 * Drives the FAQ list as an accordion. Each row shows a numbered title and an answer inside an
 * ExpandableLayout, which opens and closes when its arrow icon is tapped. selectedItem holds the
 * position of the open row, or UNSELECTED. A tap closes the previously selected row, found through
 * the RecyclerView, and opens the tapped row; if the tapped row was already open, it just closes
 * it. Binding a row shows it collapsed with its arrow reset and drops any selection on it. The
 * arrow colour is chosen once, from the light or dark theme style.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

class SettingsFaqAdapter extends RecyclerView.Adapter<SettingsFaqAdapter.Viewholder> {

    private Context mCtx;
    private ArrayList<SettingsFaqActivity.FAQ> mList;
    private static final int UNSELECTED = -1;
    /**
     * This is shared by all view holders. UNSELECTED is -1, which lies outside every adapter
     * position.
     */
    private int selectedItem = UNSELECTED;
    private RecyclerView recyclerView;
    private int iconColor;


    SettingsFaqAdapter(Context mCtx, ArrayList<SettingsFaqActivity.FAQ> mList, RecyclerView recyclerView) {
        this.mCtx = mCtx;
        this.mList = mList;
        // The light theme style gets the darker grey 600; any other style gets the lighter grey
        // 400.
        if(new AppPreferences(mCtx).getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT){
            iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
        }else{
            iconColor = Theme.getColor(mCtx, R.color.md_grey_400);
        }
        this.recyclerView = recyclerView;
    }


    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Viewholder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_faq_listrow, parent, false));
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        holder.bind(position);

        // Rows are numbered from 1: position 0 shows as 1. followed by its title.
        holder.vTitle.setText(String.valueOf(position + 1) + ". " + mList.get(position).getTitle());
        holder.vText.setText(mList.get(position).getText());

    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView vTitle, vText;
        ImageView vImage;
        ExpandableLayout vExpandle;
        private int position;


        Viewholder(View itemView) {
            super(itemView);

            vTitle = (TextView) itemView.findViewById(R.id.settings_faq_title);
            vText = (TextView) itemView.findViewById(R.id.settings_faq_text);
            vImage = (ImageView) itemView.findViewById(R.id.settings_faq_image);
            vExpandle = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);


            // The icon is set once per holder and is not rebound; only its rotation changes later.
            vImage.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_down_drop_circle_outline).sizeDp(36).color(iconColor));

            vImage.setOnClickListener(this);

        }

        void bind(int position) {

            // The bound position is kept for onClick, which compares it with selectedItem.
            this.position = position;
            // collapse(false) closes the row without animation, so a reused row appears closed at
            // once.
            vExpandle.collapse(false);
            // The row shows closed: its arrow turns back down, and a selection on it is dropped.
            vImage.clearAnimation();
            if (position == selectedItem)
                selectedItem = UNSELECTED;

        }

        private void rotate(float fromDegree, float toDegree, Viewholder holder) {

            // The rotation pivots on the icon's centre. setFillAfter keeps the final angle, so a
            // turn from 0 to 180 leaves the arrow flipped until another rotation or
            // clearAnimation.
            RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(350);
            rotate.setFillAfter(true);

            // A null holder rotates this row's own arrow; otherwise the arrow of the given row is
            // turned.
            if (holder != null)
                holder.vImage.startAnimation(rotate);
            else
                vImage.startAnimation(rotate);
        }

        @Override
        public void onClick(View view) {
            // Looks up the holder of the row recorded as open. It is null when that row has no
            // holder on screen, and then no other row is touched.
            Viewholder holderold = (Viewholder) recyclerView.findViewHolderForAdapterPosition(selectedItem);

            if (holderold != null) {
                // For another row, this toggles that row's state. When the tapped row is itself
                // the selected one, this step is what closes it.
                if (holderold.vExpandle.isExpanded()) {
                    holderold.vExpandle.collapse();
                    rotate(180, 0, holderold);
                } else {
                    holderold.vExpandle.expand();
                    rotate(0, 180, holderold);
                }
            }
            // Tapping the open row leaves it closed and clears the selection; tapping any other
            // row opens it and makes it the selection. For example, with row 2 open, a tap on row
            // 5 collapses row 2, expands row 5 and sets selectedItem to 5.
            if (position == selectedItem) {
                selectedItem = UNSELECTED;
            } else {
                vExpandle.expand();
                rotate(0, 180, null);
                selectedItem = position;
            }
        }
    }
}

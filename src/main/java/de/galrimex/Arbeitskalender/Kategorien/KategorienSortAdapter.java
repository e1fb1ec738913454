/*
 * Shows the app's categories as cards in a reorderable list for KategorienSortActivity. The
 * adapter keeps no list of its own: it reads and reorders the activity's mList directly, so the
 * activity's list always holds the order on screen. Each card shows the category name and a
 * rounded badge coloured with the category colour.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.Collections;

class KategorienSortAdapter extends RecyclerView.Adapter<KategorienSortAdapter.ViewHolder> {

	/**
	 * Must be the hosting KategorienSortActivity, because the adapter reads its mList field for
	 * every count, bind and swap.
	 */
	private KategorienSortActivity mContext;

	KategorienSortAdapter(Context context) {
		// The cast fails with a ClassCastException if any other Context is passed.
		mContext = (KategorienSortActivity) context;
	}

	@Override
	public KategorienSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.kategorie_sort_card, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bindKategorie(mContext.mList.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the RecyclerView shows nothing instead of crashing.
		if (mContext.mList != null)
			return mContext.mList.size();
		else
			return 0;

	}

	/**
	 * Exchanges the two entries in the activity's list first, then reports the move so the
	 * RecyclerView animates it without rebinding.
	 */
	void swap(int firstPosition, int secondPosition){
		Collections.swap(mContext.mList, firstPosition, secondPosition);
		notifyItemMoved(firstPosition, secondPosition);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		final TextView mKategorieName;
		final ImageView mKategorieImage;

		public ViewHolder(View itemView) {
			super(itemView);
			mKategorieName  = (TextView) itemView.findViewById(R.id.kategorie_card_title);
			mKategorieImage = (ImageView) itemView.findViewById(R.id.kategorie_card_image);

		}

		void bindKategorie(Kategorie k) {

			mKategorieName.setText(k.Name);

			TextDrawable drawable;
			// The font size comes from the theme, so badges match the current theme.
			int fontSize = Theme.getTextDrawableFontSize(mContext);

			// With a short name such as "AB", the badge shows those letters in a text colour
			// derived from the category colour; otherwise it is a plain coloured badge.
			if ((k.Name_Kurz != null) && (k.Name_Kurz.length() != 0)) {

				drawable = new TextDrawable.Builder()
						.setTextColor(Theme.getTextDrawableFontColor(k.Farbe)).setTextSize(fontSize)
						.setBorderThickness(2).setShape(1).setText(k.Name_Kurz).setColor(k.Farbe)
						.setCornerRadius(2).build();
				mKategorieImage.setImageDrawable(drawable);
			} else {

				drawable = new TextDrawable.Builder()
						.setBorderThickness(2).setShape(1).setColor(k.Farbe).setText(" ")
						.setCornerRadius(2).build();
				mKategorieImage.setImageDrawable(drawable);
			}
		}
	}
	
}

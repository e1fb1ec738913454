/*
 * Binds a list of OverviewActivity.DatenView1 items to overview rows. Each row shows a colour
 * swatch, the category, a monthly and a yearly count, and, when the item's counter is active, how
 * much of a yearly or monthly allowance is left. getView inflates the row layout only for new
 * views and caches its widgets in a ViewHolder stored as the view's tag. It then rewrites the
 * shown fields on every bind. getCount, getItem and getView all read the same list object given to
 * the constructor.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeContdown;

import java.util.List;

public class UeberAdapterCompare extends ArrayAdapter<OverviewActivity.DatenView1>
{

    /**
     * This is the same list object that is passed to the ArrayAdapter superclass, so both see the
     * same items by position.
     */
    private List<OverviewActivity.DatenView1> mList;
    private LayoutInflater inflater;

    /**
     * Caches the row's widgets so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder
    {
        ImageView vImage;
        TextView vTitle;
        LinearLayout vMain;
        TextView vText1, vText2, vText3, vText4;
        TextView vTitle1;

    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public OverviewActivity.DatenView1 getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        UeberAdapterCompare.ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // holder is built and attached as the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.uebersicht_view1_listrow, parent, false);
            holder = new UeberAdapterCompare.ViewHolder();

            holder.vImage = (ImageView) convertView.findViewById(R.id.uebersicht_listrow1_image);
            holder.vMain = (LinearLayout) convertView.findViewById(R.id.uebersicht_listrow1_main);
            holder.vText1 = (TextView) convertView.findViewById(R.id.uebersicht_listrow_text1);
            holder.vText2 = (TextView) convertView.findViewById(R.id.uebersicht_listrow_text2);

            holder.vTitle = (TextView) convertView.findViewById(R.id.uebersicht_listrow1_title);
            holder.vTitle1 = (TextView) convertView.findViewById(R.id.uebersicht_listrow1_title1);

            holder.vText3 = (TextView) convertView.findViewById(R.id.uebersicht_listrow_text3);
            holder.vText4 = (TextView) convertView.findViewById(R.id.uebersicht_listrow_text4);

            convertView.setTag(holder);
        }
        else
        {
            // recycle existing view
            holder = (UeberAdapterCompare.ViewHolder) convertView.getTag();
        }

        holder.vMain.setVisibility(View.VISIBLE);

        // The swatch is a bitmap built from the item's colour with the fixed arguments 100, 1 and
        // black. It is built again on every bind.
        holder.vImage.setImageBitmap(UtilsLoad.createBitmap(mList.get(position).Farbe, 100, 1, Color.BLACK));

        holder.vTitle.setText(mList.get(position).Kategorie);

        holder.vText1.setText(Integer.toString(mList.get(position).AnzahlMonat));
        holder.vText2.setText(Integer.toString(mList.get(position).AnzahlJahr));

        // A missing counter and an inactive one both take the else branch, which hides both
        // remaining-amount fields and their heading.
        if (mList.get(position).count != null && mList.get(position).count.aktiv)
        {
            // A recycled row may have hidden vTitle1 in the branch below.
            holder.vTitle1.setVisibility(View.VISIBLE);
            if (mList.get(position).count.aktiv_type == ZaehlerTypeContdown.ABRECHNUNG_JAHR)
            {
                // The monthly field keeps a fixed text but is made INVISIBLE, which keeps its
                // space in the row while the yearly field shows.
                holder.vText3.setText("5 (43)");
                holder.vText3.setVisibility(View.INVISIBLE);
                holder.vText4.setVisibility(View.VISIBLE);

                // The remaining yearly allowance is the counter days minus the yearly count. For
                // example, tage 40 and AnzahlJahr 37 show 3 (40), while AnzahlJahr 45 gives -5,
                // which shows in red as 0 (40).
                int wert = mList.get(position).count.tage - mList.get(position).AnzahlJahr;
                if (wert < 0)
                {
                    holder.vText4.setTextColor(Color.RED);
                    holder.vText4.setText("0 (" + Integer.toString(mList.get(position).count.tage) + ")");
                }
                else
                {
                    // A recycled row may still carry red from another row.
                    holder.vText4.setTextColor(holder.vText2.getTextColors().getDefaultColor());
                    holder.vText4.setText(Integer.toString(wert) + " (" + Integer.toString(mList.get(position).count.tage) + ")");
                }
            }
            else if (mList.get(position).count.aktiv_type == ZaehlerTypeContdown.ABRECHNUNG_MONAT)
            {
                holder.vText4.setText("5 (43)");
                holder.vText4.setVisibility(View.INVISIBLE);
                holder.vText3.setVisibility(View.VISIBLE);

                // The monthly allowance follows the same scheme: monat_jahr minus AnzahlMonat. For
                // example, 8 and 5 show 3 (8), and a negative result shows in red as 0 with the
                // limit in brackets.
                int wert = mList.get(position).count.monat_jahr - mList.get(position).AnzahlMonat;

                if (wert < 0)
                {
                    holder.vText3.setTextColor(Color.RED);
                    holder.vText3.setText("0 (" + Integer.toString(mList.get(position).count.monat_jahr) + ")");
                }
                else
                {
                    holder.vText3.setTextColor(holder.vText2.getTextColors().getDefaultColor());
                    holder.vText3.setText(Integer.toString(wert) + " (" + Integer.toString(mList.get(position).count.monat_jahr) + ")");
                }
            }
        }
        else
        {
            holder.vText3.setText("5 (43)");
            holder.vText4.setText("5 (43)");

            // INVISIBLE rather than GONE keeps the space of all three views, so the row layout
            // does not shift between items with and without an active counter.
            holder.vText3.setVisibility(View.INVISIBLE);
            holder.vText4.setVisibility(View.INVISIBLE);
            holder.vTitle1.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The list is stored as mList and also handed to the superclass; the inflater taken from the
     * context builds every new row in getView.
     */
    public UeberAdapterCompare(Context context, int resource, int textViewResourceId, List<OverviewActivity.DatenView1> list, int theme)
    {
        super(context, resource, textViewResourceId, list);
        mList = list;
        inflater = LayoutInflater.from(context);
    }
}

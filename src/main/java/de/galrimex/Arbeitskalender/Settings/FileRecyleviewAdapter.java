/*
 * Binds a list of files to two-line RecyclerView rows. Each row shows the name, the last-modified
 * date and time, the size in kilobytes, and an icon picked from the file extension and tinted with
 * the colour given at construction. Each FilesVH registers itself as the click listener of its
 * row. On a click it passes the row's adapter position to the Callback set through setCallback, if
 * one is set. Every bind reads the file list directly by position, and getItemCount treats a null
 * list as empty.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter fuer eine Dateiliste mit Name, Aenderungsdatum, Groesse und Dateityp-Symbol.
 */

class FileRecyleviewAdapter extends RecyclerView.Adapter<FileRecyleviewAdapter.FilesVH>
{
    /**
     * Keeps a reference to its adapter so that a click reaches whichever callback the adapter
     * holds at that moment.
     */
    static class FilesVH extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout layout;
        TextView text1, text2, text3;
        ImageView image;
        private FileRecyleviewAdapter mAdapter;

        FilesVH(View itemView, FileRecyleviewAdapter adapter)
        {
            super(itemView);
            mAdapter = adapter;
            layout = (LinearLayout) itemView.findViewById(R.id.drive_row);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            text3 = (TextView) itemView.findViewById(R.id.text3);
            image = (ImageView) itemView.findViewById(R.id.row_mimetype);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Without a callback a click does nothing. The callback is read at click time, so
            // setCallback may be called after rows already exist.
            if (mAdapter.mCallback == null)
            {
                return;
            }
            // getAdapterPosition gives the row's current index in the adapter's file list. It
            // returns -1 (NO_POSITION) while the row has no valid position.
            mAdapter.mCallback.onItemClicked(getAdapterPosition());
        }
    }

    private List<File> mList;
    private Context mCtx;
    private int color;
    private FileRecyleviewAdapter.Callback mCallback;

    interface Callback
    {
        void onItemClicked(int pos);
    }

    /**
     * The list is stored by reference, and color tints every icon drawn in onBindViewHolder.
     */
    FileRecyleviewAdapter(List<File> files, Context ctx, int color)
    {
        this.mList = files;
        this.mCtx = ctx;
        this.color = color;
    }

    @Override
    public FilesVH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_doublerow, parent, false);
        return new FilesVH(view, FileRecyleviewAdapter.this);
    }

    @Override
    public void onBindViewHolder(FilesVH holder, int position)
    {
        holder.text1.setText(mList.get(position).getName());

        // The date is shown in the default locale's long date format, followed by the time as
        // 24-hour HH:mm.
        Date lastModDate = new Date(mList.get(position).lastModified());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        holder.text2.setText(DateFormat.getDateInstance(DateFormat.LONG).format(lastModDate)+" "+timeFormat.format(lastModDate));

        // The size is the byte count divided by 1024, printed with one decimal in the default
        // locale. For example, 2560 bytes become 2.5 kB, or 2,5 kB where the locale uses a decimal
        // comma.
        float currSize = mList.get(position).length()/1024f;
        String formatedSize = String.format(Locale.getDefault(),"%.1f",currSize)+ " kB";
        holder.text3.setText(formatedSize);

        // The extension is the text after the last dot, lowercased. A name without a dot makes
        // lastIndexOf return -1, so the whole name is used; a trailing dot yields an empty string.
        // Both reach the default icon unless the resulting text matches a case.
        String typ = mList.get(position).getName().substring(mList.get(position).getName().lastIndexOf(".")+1, mList.get(position).getName().length()).toLowerCase();
        // A value of -1 marks an unknown extension. The first switch maps extensions to codes and
        // the second maps codes to icons, so txt, csv and unknown types share the document icon,
        // and jpg and png share the image icon.
        int typCompare = -1;
        switch (typ)
        {
            case "zip":
                typCompare = 0;
                break;
            case "pdf":
                typCompare = 2;
                break;
            case "csv":
                typCompare = 3;
                break;
            case "jpg":
                typCompare = 4;
                break;
            case "png":
                typCompare= 5;
                break;
            case "db":
                typCompare = 6;
                break;
            case "apk":
                typCompare = 7;
                break;
            case "txt":
                typCompare = 1;
                break;
        }

        switch (typCompare){
            case 0:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_archive).sizeDp(24).color(color));
                break;
            case 1:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_document).sizeDp(24).color(color));
                break;
            case 2:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_pdf).sizeDp(24).color(color));
                break;
            case 3:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_document).sizeDp(24).color(color));
                break;
            case 4:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_image).sizeDp(24).color(color));
                break;
            case 5:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_image).sizeDp(24).color(color));
                break;
            case 6:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_database).sizeDp(24).color(color));
                break;
            case 7:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_android).sizeDp(24).color(color));
                break;
            default:
                holder.image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_file_document).sizeDp(24).color(color));
                break;
        }

    }

    @Override
    public int getItemCount()
    {
        return mList != null ? mList.size() : 0;
    }

    void setCallback(FileRecyleviewAdapter.Callback callback)
    {
        this.mCallback = callback;
    }
}

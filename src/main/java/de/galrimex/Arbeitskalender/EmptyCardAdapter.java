/*
 * Fills a RecyclerView with a single card whose text is HTML from either a literal string or a
 * string resource resolved at bind time.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyCardAdapter extends RecyclerView.Adapter<EmptyCardAdapter.ViewHolder> {
    private String text;
    private int mRes;
    private Context mCtx;



    public EmptyCardAdapter(String text)
    {
        this.text = text;
    }

    /**
     * The Context is kept to resolve the resource when binding; the string constructor leaves it
     * null and never needs it.
     */
    public EmptyCardAdapter(int res, Context ctx)
    {
        this.mRes = res;
        mCtx = ctx;
    }

    @Override
    public EmptyCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_card, parent, false);
        return new EmptyCardAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A literal text takes precedence; only the resource constructor leaves text null and
        // reaches the resource branch.
        if(text != null) {
            // Android 7.0 and newer get the flag that applies CSS colours; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.vText.setText(Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS));
            else
                holder.vText.setText(Html.fromHtml(text));
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.vText.setText(Html.fromHtml(mCtx.getString(mRes), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
            else
                holder.vText.setText(Html.fromHtml(mCtx.getString(mRes)));

        }
    }

    @Override
    public int getItemCount() {
        // The list always holds exactly one card.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView vText;
        public ViewHolder(View itemView){
            super(itemView);
            vText = (TextView) itemView.findViewById(R.id.empty_card_text);
        }
    }
}

/*
 * Binds a list of changelog entries to cards or list rows, with search filtering and highlighting
 * on top. update() swaps in a new list and re-reads the font and custom-tab preferences. search()
 * saves the full list in searchBackup and shows only the matches, and cancelSearch() restores it.
 * While a search is active, binding highlights the query in each row, and tapping a Nightly still
 * passes the full list to the detail dialog. The row layout comes from the list_ui preference.
 */
package org.talbero.cyanogenmodchangelog.adapters;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.talbero.colorful.Colorful;
import org.talbero.cyanogenmodchangelog.R;
import org.talbero.cyanogenmodchangelog.Util;
import org.talbero.cyanogenmodchangelog.activities.MainActivity;
import org.talbero.cyanogenmodchangelog.dialogs.ChangeDetailDialog;
import org.talbero.cyanogenmodchangelog.dialogs.NightlyDetailDialog;
import org.talbero.cyanogenmodchangelog.objects.LogObject;
import org.talbero.cyanogenmodchangelog.objects.Nightly;

/**
 * Shows changelog entries; Nightly entries get a tint and open a detail dialog, while other
 * entries open their review URL.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ItemViewHolder> {
    private Context context;
    private List<LogObject> log = new ArrayList<>();
    /**
     * isSearching, searchBackup and searchQuery are set and cleared together. While searching, log
     * holds only the matches, searchBackup holds the full list and searchQuery holds the
     * lowercased query.
     */
    private boolean isSearching = false;
    private List<LogObject> searchBackup = null;
    private String searchQuery = null;
    /**
     * These are preference copies. listUI is read only in the constructor, so switching it needs a
     * new adapter, while cct and smallFont are re-read on every update().
     */
    private boolean cct = true;
    boolean smallFont = false;
    boolean listUI = false;

    public LogAdapter(Context context){
        this.context = context;
        cct = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cct", true);
        smallFont = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("small_font", false);
        listUI = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("list_ui", false);
    }

    public void update(@NonNull List<LogObject> log){
        this.log = log;
        cct = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cct", true);
        smallFont = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("small_font", false);
        notifyDataSetChanged();
    }

    /**
     * Matching is case-insensitive on title or subtitle. Any running search is cancelled first so
     * the backup copies the full list rather than an earlier filtered one.
     */
    public void search(String query){
        if(isSearching){
            cancelSearch();
        }

        isSearching = true;
        searchQuery = query.toLowerCase();
        searchBackup = new ArrayList<>();
        searchBackup.addAll(log);
        ArrayList<LogObject> searchLog = new ArrayList<>();

        for(LogObject item : log){
            if(item.getTitle().toLowerCase().contains(query.toLowerCase()) || item.getSubTitle().toLowerCase().contains(query.toLowerCase())){
                searchLog.add(item);
            }
        }

        // With no matches, the search state is dropped and a toast is shown, leaving the current
        // list on screen.
        if(searchLog.size() < 1){
            searchQuery = null;
            searchBackup = null;
            isSearching = false;
            Toast.makeText(context, R.string.no_results, Toast.LENGTH_LONG).show();
        }else{
            // update() replaces log with the matches, so the full list survives only in
            // searchBackup.
            update(searchLog);
        }
    }

    public void cancelSearch(){
        if(isSearching){
            // Restores the full list saved by search(); nothing happens when no search is active.
            update(searchBackup);

            searchQuery = null;
            searchBackup = null;
            isSearching = false;
        }
    }

    @Override
    public int getItemCount() {
        return log.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Plain text is set first so a recycled holder loses any highlight span from an earlier
        // bind; the spans below overwrite it only for matching fields.
        holder.title.setText(log.get(position).getTitle());
        holder.subTitle.setText(log.get(position).getSubTitle());

        if(isSearching){
            String title = log.get(position).getTitle();
            String subTitle = log.get(position).getSubTitle();


            if(title.toLowerCase().contains(searchQuery.toLowerCase())){
                SpannableString spanTitle = new SpannableString(log.get(position).getTitle());
                // Only the first occurrence is highlighted, located in the lowercased text. For
                // the title "Fix wifi scan" and the query "wifi", start is 4 and end is 8.
                int start = title.toLowerCase().indexOf(searchQuery.toLowerCase());
                int end = start + searchQuery.length();
                // The highlight is the theme's accent color passed through
                // Util.ColorUtil.adjustAlpha with 150.
                spanTitle.setSpan(new BackgroundColorSpan(Util.ColorUtil.adjustAlpha(context.getResources().getColor(Colorful.getThemeDelegate().getAccentColor().getColorRes()), 150)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spanTitle);
            }

            if(subTitle.toLowerCase().contains(searchQuery.toLowerCase())){
                SpannableString spanSubTitle = new SpannableString(log.get(position).getSubTitle());
                int start = subTitle.toLowerCase().indexOf(searchQuery.toLowerCase());
                int end = start + searchQuery.length();
                spanSubTitle.setSpan(new BackgroundColorSpan(Util.ColorUtil.adjustAlpha(context.getResources().getColor(Colorful.getThemeDelegate().getAccentColor().getColorRes()), 150)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.subTitle.setText(spanSubTitle);
            }
        }

        // Visibility is set in both branches because holders are reused between Nightly and other
        // entries.
        if(log.get(position) instanceof Nightly){
            holder.tint.setVisibility(View.VISIBLE);
        }else{
            holder.tint.setVisibility(View.GONE);
        }

        // Sizes are in dp: 10 and 6 with small_font on, otherwise 20 and 15.
        if(smallFont){
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            holder.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        }else{
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            holder.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up at click time through getAdapterPosition, since swapping
                // the list after binding can move rows.
                LogObject cur = log.get(holder.getAdapterPosition());
                if(log.get(holder.getAdapterPosition()) instanceof Nightly){
                    // During a search the dialog gets searchBackup, the full list, rather than
                    // only the matches.
                    NightlyDetailDialog d = new NightlyDetailDialog(context, isSearching ? searchBackup : log, cur.getId(), cur.getTitle());
                    d.show();
                }else{
                    String url = cur.getURL();
                    // With the cct preference on, the URL opens in a Custom Tab colored with the
                    // theme's primary color. This casts context to MainActivity, so the adapter
                    // must be built with that activity. Otherwise the change opens in a
                    // ChangeDetailDialog.
                    if(cct){
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setSecondaryToolbarColor(context.getResources().getColor(Colorful.getThemeDelegate().getPrimaryColor().getColorRes()));
                        builder.setToolbarColor(context.getResources().getColor(Colorful.getThemeDelegate().getPrimaryColor().getColorRes()));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl((MainActivity) context, Uri.parse(url));
                    }else{
                        ChangeDetailDialog d = new ChangeDetailDialog(context, url, cur.getId());
                        d.show();
                    }
                }
            }
        });
    }

    @Override
    public LogAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(listUI){
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.log_item_list, viewGroup, false));
        }else{
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.log_item, viewGroup, false));
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View root;
        protected View tint;
        protected TextView title;
        protected TextView subTitle;

        public ItemViewHolder(View v){
            super(v);
            root = v;
            tint = v.findViewById(R.id.log_tint);
            title = (TextView)v.findViewById(R.id.log_primary_text);
            subTitle = (TextView)v.findViewById(R.id.log_secondary_text);

        }
    }
}

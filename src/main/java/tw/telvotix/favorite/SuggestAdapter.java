/*
 * Autocomplete adapter whose rows live in its own items list rather than in the ArrayAdapter's
 * storage. getFilter returns a Filter that asks SuggestionSource for suggestions on the typed text
 * and swaps the resulting strings into items. getItem and getCount read only items, so the
 * dropdown shows whatever the last published filter result was.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends ArrayAdapter<String> {
 
    private List<String> items = new ArrayList<String>();
     
    public SuggestAdapter(Activity a, String text) {
        super(a, R.layout.auto_item);
 
    }
 
    /**
     * An out-of-range position prints the exception and returns an empty string instead of
     * throwing.
     */
    @Override
    public String getItem(int arg0) {
        try {
            return items.get(arg0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Filter getFilter() {
        Filter fliter = new Filter() {
 
            @Override
            protected FilterResults performFiltering(CharSequence arg0) {
                FilterResults fr = new FilterResults();
                // A new SuggestionSource is created on every filtering pass.
                SuggestionSource source = new SuggestionSource();
                if (arg0 != null) {
                    List<SuggestItem> list = source.suggest(arg0.toString());
 
                    // Filled on the filter's worker thread; publishResults hands it to items.
                    List<String> found = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        found.add(list.get(i).getText());
                    }
                    fr.values = found;
                    fr.count = found.size();
                }
                return fr;
            }
 
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence arg0, FilterResults arg1) {
                // A null constraint leaves values null, so items keeps its previous list. Count is
                // 0 both then and for an empty suggestion list, and either case calls
                // notifyDataSetInvalidated rather than notifyDataSetChanged.
                if (arg1 != null && arg1.values != null) {
                    items = (List<String>) arg1.values;
                }
                if(arg1 != null && arg1.count >0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
             
        };
        return fliter;
    }
}

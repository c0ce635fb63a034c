package dk.quadero.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.quadero.vehicleinformationnorway.R;

/**
 * Rows of the search log. Each item is one record as BilInfoActivity.UpdateLog writes it,
 * "%%REGstart%%plate%%REGslut%%%%MARKEStart%%brand%%MARKESlut%%%%MODELstart%%model%%MODELlut%%";
 * the row shows its plate, brand and model, and getItem returns the record itself.
 */
public class CustomListViewAdapterLog extends ArrayAdapter<String> {

    private final int resource;

    public CustomListViewAdapterLog(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        String item = getItem(position);
        ((TextView) row.findViewById(R.id.textViewPlate)).setText(Part(item, "%%REGstart%%", "%%REGslut%%"));
        ((TextView) row.findViewById(R.id.textViewBrand)).setText(Part(item, "%%MARKEStart%%", "%%MARKESlut%%"));
        ((TextView) row.findViewById(R.id.textViewModel)).setText(Part(item, "%%MODELstart%%", "%%MODELlut%%"));
        return row;
    }

    // Teksten mellem to markører, "" hvis de mangler
    private static String Part(String item, String start, String end) {
        int from = item.indexOf(start);
        int to = item.indexOf(end);
        if (from < 0 || to < from) {
            return "";
        }
        return item.substring(from + start.length(), to).trim();
    }
}

/*
 * List adapter for the settings screen. It shows one row per SettingsItemEnum value except auto
 * top-up, each with an icon and a label. The e-mail row shows the signed-in user's name in place
 * of its label. Row views are reused through a tag-stored holder. Every tap is forwarded to the
 * listener given at construction.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Singletons;

public class SettingsAdapter extends ArrayAdapter<SettingsItemEnum> {

    private final LayoutInflater mLayoutInflater;
    @NonNull
    private final OnSettingsItemClickListener mOnSettingsItemClickListener;

    private static final int LAYOUT_ID = R.layout.i_settings_item;

    public SettingsAdapter(Context context, @NonNull OnSettingsItemClickListener onSettingsItemClickListener) {
        super(context, LAYOUT_ID, createSettingsValues());
        mLayoutInflater = LayoutInflater.from(context);
        mOnSettingsItemClickListener = onSettingsItemClickListener;
    }

    // All settings items except auto top-up
    private static SettingsItemEnum[] createSettingsValues() {
        SettingsItemEnum[] values = SettingsItemEnum.values();
        SettingsItemEnum[] noAutoTopUpValues = new SettingsItemEnum[values.length - 1];
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != SettingsItemEnum.AUTO_TOP_UP) {
                noAutoTopUpValues[index++] = values[i];
            }
        }
        values = noAutoTopUpValues;

        return values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Either inflates a new row or takes the holder stored on the recycled view.
        ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);

        final SettingsItemEnum settingsItem = getItem(position);
        holder.image.setImageResource(settingsItem.getIconId());

        // The e-mail row is filled from the auth manager on each bind. Calling
        // notifyDataSetChanged() after a login change therefore refreshes it.
        if (settingsItem == SettingsItemEnum.E_MAIL) {
            holder.text.setText(Singletons.getAuthManager().getUserName());
        } else {
            holder.text.setText(settingsItem.getText(getContext()));
        }

        // The click listener is set on every bind, so a recycled row always reports the item it
        // now shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSettingsItemClickListener.onItemClick(settingsItem);
            }
        });

        return holder.root;
    }

    static class ViewHolder {
        ViewGroup root;
        ImageView image;
        TextView text;

        static ViewHolder obtain(LayoutInflater inflater, View view) {
            ViewHolder holder;
            ViewGroup row;

            if (view == null) {
                // The row is inflated without a parent.
                row = (ViewGroup) inflater.inflate(LAYOUT_ID, null);
                holder = new ViewHolder();
                holder.root = row;
                holder.image = (ImageView) row.findViewById(R.id.image);
                holder.text = (TextView) row.findViewById(R.id.text);
                // The holder is kept in the row's tag so later binds can reuse the row without
                // looking its views up again.
                row.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            return holder;
        }
    }

    public interface OnSettingsItemClickListener {
        void onItemClick(SettingsItemEnum settingsItem);
    }
}

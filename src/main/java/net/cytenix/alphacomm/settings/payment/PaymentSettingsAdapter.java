/*
 * Feeds an expandable list of payment methods: each PaymentSettingsField is one group row, and an
 * entry that exists has a single child showing its details. Group rows show an icon, a label, an
 * optional title and a delete button wired to the optional OnDeleteClickListener. Row click
 * listeners come from a map filled through add or putClickListener. Child views are produced by
 * each field's own info inflater. Expanding or collapsing a group refreshes the whole list.
 */
package net.cytenix.alphacomm.settings.payment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;

public class PaymentSettingsAdapter extends BaseExpandableListAdapter {

    private static final int GROUP_LAYOUT_ID = R.layout.i_payment_method;

    /**
     * The caller's list is held directly, so add changes that list as well.
     */
    private final List<PaymentSettingsField> mItems;
    private final LayoutInflater mInflater;
    /**
     * Keyed by field equality. PaymentSettingsField hashes its exist and executing flags, so a
     * listener is found only while those flags match their values at put time.
     */
    private final Map<PaymentSettingsField, View.OnClickListener> mClickListenersMap;
    @Nullable
    private final OnDeleteClickListener mOnDeleteClickListener;

    public PaymentSettingsAdapter(Context context,
            List<PaymentSettingsField> objects, @Nullable OnDeleteClickListener onDeleteClickListener) {
        mInflater = LayoutInflater.from(context);
        mClickListenersMap = new HashMap<>();
        mItems = objects;
        mOnDeleteClickListener = onDeleteClickListener;
    }

    public void add(PaymentSettingsField item, View.OnClickListener onItemClickListener) {
        mItems.add(item);
        mClickListenersMap.put(item, onItemClickListener);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An entry that does not exist has no child and cannot expand.
        return mItems.get(groupPosition).isExist() ? 1 : 0;
    }

    @Override
    public PaymentSettingsField getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the method icon, so entries of the same payment type share an id; hasStableIds
        // reports false.
        return getGroup(groupPosition).getDrawableId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder = ViewHolder.obtain(mInflater, convertView);
        final PaymentSettingsField item = getGroup(groupPosition);

        holder.paymentMethodIcon.setImageResource(item.getDrawableId());
        holder.paymentMethodName.setText(item.getTextResId());
        // A title needs both an inflater and the exist flag; the factory placeholders have
        // neither.
        if (item.getPaymentMethodInflater() != null && item.isExist()) {
            holder.paymentTitle.setVisibility(View.VISIBLE);
            holder.paymentTitle.setText(item.getPaymentMethodInflater().getTitle());
        } else {
            holder.paymentTitle.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the indicator's space in the row.
        holder.groupIndicator.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.groupIndicator.setSelected(isExpanded);
        // Delete is shown only for an existing entry that is not executing, and only when a delete
        // listener was given.
        holder.edit.setVisibility(!(item.isExist() && !item.isExecuting()) || mOnDeleteClickListener == null ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind, so a recycled row deletes the item it currently
        // shows.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onClick(item);
                }
            }
        });

        // The map gives null when no listener was registered for this field, which clears any
        // listener left over from the recycled row.
        holder.root.setOnClickListener(mClickListenersMap.get(item));

        return holder.root;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Rebinds the group rows so the indicator's selected state follows isExpanded.
        notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        IPaymentMethodInfoInflater inflater = getGroup(groupPosition).getPaymentMethodInflater();
        // Returns null when there is no inflater. Factory placeholders have no inflater and a
        // child count of 0, so they never reach this.
        return inflater == null ? null : inflater.obtain(mInflater, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void putClickListener(PaymentSettingsField field, View.OnClickListener clickListener) {
        mClickListenersMap.put(field, clickListener);
    }

    public interface OnDeleteClickListener {
        void onClick(PaymentSettingsField item);
    }

    static class ViewHolder {
        ViewGroup root;
        ImageView paymentMethodIcon;
        TextView paymentMethodName;
        TextView paymentTitle;
        View edit;
        View groupIndicator;

        /**
         * Reuses the holder stored in convertView's tag; otherwise it inflates a row without a
         * parent and caches the row's child views in a new holder.
         */
        static ViewHolder obtain(LayoutInflater inflater, View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                ViewGroup row = (ViewGroup) inflater.inflate(GROUP_LAYOUT_ID, null);

                holder = new ViewHolder();
                holder.root = row;
                holder.paymentMethodIcon = (ImageView) row.findViewById(R.id.icon);
                holder.paymentMethodName = (TextView) row.findViewById(R.id.payment_method_name);
                holder.paymentTitle = (TextView) row.findViewById(R.id.payment_title);
                holder.edit = row.findViewById(R.id.edit);
                holder.groupIndicator = row.findViewById(R.id.group_indicator);

                // getGroupView overwrites this visibility on every bind.
                row.findViewById(R.id.edit).setVisibility(View.VISIBLE);
                row.setClickable(true);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return holder;
        }
    }
}

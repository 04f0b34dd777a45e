/*
 * Base list adapter that renders each item as a checkable row titled by getDisplayTitle and keeps
 * one selected position, which getSelected maps back to its item.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.cytenix.alphacomm.R;

public abstract class SingleChoiceAdapter<E> extends ArrayAdapter<E> {

    private static final int LAYOUT_ID = R.layout.i_checkable_row;

    private final LayoutInflater mInflater;
    /**
     * -1 means no selection, and getSelected then returns null. setSelectedIndex does not refresh
     * the list, so rows show a new index only when getView next runs.
     */
    private int mSelectedIndex = -1;

    public SingleChoiceAdapter(Context context, List<E> values) {
        super(context, R.layout.i_checkable_row, values);
        mInflater = LayoutInflater.from(context);
    }

    public SingleChoiceAdapter(Context context, E[] values) {
        super(context, R.layout.i_checkable_row, values);
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Nullable
    public E getSelected() {
        return (mSelectedIndex < 0) ? null : getItem(mSelectedIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Recycled views are reused only when they are CheckableRow instances; anything else is
        // replaced by a freshly inflated row.
        if (convertView == null || !(convertView instanceof CheckableRow)) {
            view = mInflater.inflate(LAYOUT_ID, parent, false);
        } else {
            view = convertView;
        }
        E item = getItem(position);

        CheckableRow checkableRow = (CheckableRow) view;
        // Every row's check state is set explicitly because a recycled row may still be checked
        // from its previous position.
        if (position == mSelectedIndex) {
            checkableRow.setChecked(true);
        } else {
            checkableRow.setChecked(false);
        }
        checkableRow.setText(getDisplayTitle(item));
        return checkableRow;
    }

    protected abstract String getDisplayTitle(E value);
}

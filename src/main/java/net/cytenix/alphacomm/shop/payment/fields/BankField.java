/*
 * Presents the given banks as a single-choice ListView, records the tapped row in the adapter, and
 * reports the chosen bank's id as the field value. validate needs a selection to pass; without one
 * it shows a toast, and getValue returns null.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.view.SingleChoiceAdapter;

public class BankField extends FieldInfo<ListView> {
    private final SingleChoiceAdapter<BankDto> mAdapter;

    public BankField(String tag, ViewGroup parent, int resId, BankDto[] banks) {
        super(tag, parent, resId);
        // Each row is titled with its bank's name, and the adapter tracks which index is selected.
        mAdapter = new SingleChoiceAdapter<BankDto>(parent.getContext(), banks) {
            @Override
            protected String getDisplayTitle(BankDto dto) {
                return dto.getName();
            }
        };

        getView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedIndex(position);
                // Redraws the rows so that the newly selected row is shown as checked.
                mAdapter.notifyDataSetChanged();
            }
        });
        getView().setAdapter(mAdapter);
    }

    @Override
    public boolean validate() {
        boolean valid = mAdapter.getSelected() != null;
        if (!valid) {
            Dialogs.showToast(getContext(), R.string.please_select_bank);
        }

        return valid;
    }

    @Override
    public String getValue() {
        return mAdapter.getSelected() != null ? mAdapter.getSelected().getId() : null;
    }

}

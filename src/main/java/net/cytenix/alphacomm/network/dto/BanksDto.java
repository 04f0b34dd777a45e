/*
 * Turns a string-to-string map into an array of BankDto, each built from one key and its value.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

import java.util.Map;

public class BanksDto {

    private Map<String, String> mBanks;

    private BankDto[] mBankDtos;

    /**
     * Builds the array on the first call, in the map's iteration order, and returns that cached
     * array on every later call. Returns null while the map is null.
     */
    @Nullable
    public BankDto[] getBanks() {
        if (mBankDtos == null && mBanks != null) {
            mBankDtos = new BankDto[mBanks.size()];
            int index = 0;
            for (Map.Entry<String, String> bankEntry : mBanks.entrySet()) {
                mBankDtos[index++] = new BankDto(bankEntry.getKey(), bankEntry.getValue());
            }
        }
        return mBankDtos;
    }

}

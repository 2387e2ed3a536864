/*
 * Binds each Bank to an item_bank row through BaseQuickAdapter, which inflates the layout and
 * calls convert for each shown item.
 */
package com.sk.weichat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.Bank;

/**
 * Rows of the banks that cards can be bound to.
 */
public class BankAdapter extends BaseQuickAdapter<Bank, BaseViewHolder> {

    public BankAdapter() {
        super(R.layout.item_bank);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Bank bank) {
        // Only the full name is displayed; the id plays no part in the row.
        holder.setText(R.id.name_tv, bank.getBankFullName());
    }
}

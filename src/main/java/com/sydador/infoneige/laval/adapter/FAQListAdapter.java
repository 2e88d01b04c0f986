/*
 * Feeds a ListView with FAQ items, one row per item. It reuses recycled row views and fills each
 * row's question and answer texts.
 */
package com.sydador.infoneige.laval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.model.FAQListItem;

import java.util.ArrayList;

/**
 * Rows of the FAQ screen: a question and its answer each.
 */
public class FAQListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FAQListItem> items;

    /**
     * The list is kept by reference, so edits made to it by the caller show only after
     * notifyDataSetChanged is called.
     */
    public FAQListAdapter(Context context, ArrayList<FAQListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FAQListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated.
        // Otherwise both texts are overwritten and nothing from the previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.faq_list_item, parent, false);
        }
        FAQListItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.faq_question)).setText(item.question);
        ((TextView) convertView.findViewById(R.id.faq_answer)).setText(item.answer);
        return convertView;
    }
}

/*
 * RecyclerView adapter over a list of FAQ entries: each row inflates item_faq, and its holder sets
 * the question and answer text. The list it is given is kept and changed in place by addItems and
 * clearItems, and each of them then redraws every row.
 */
package com.dalterio.onthego;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.entities.FAQ;

import java.util.List;

/**
 * Lists FAQs, each row showing the question and its answer.
 */
public class FAQListAdapter extends RecyclerView.Adapter<FAQListAdapter.ItemViewHolder> {

    /**
     * This is the caller's list itself, so changes the caller makes show here only after a notify
     * call.
     */
    private List<FAQ> list;

    public FAQListAdapter(List<FAQ> list) {
        this.list = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position is always below getItemCount, which is the list size.
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addItems(List<FAQ> items) {
        list.addAll(items);
        // Redraws all rows, since the appended range is not reported separately.
        notifyDataSetChanged();
    }

    public void clearItems() {
        list.clear();
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txt_question, txt_answer;

        public ItemViewHolder(View v) {
            super(v);
            txt_question = v.findViewById(R.id.txt_question);
            txt_answer = v.findViewById(R.id.txt_answer);
        }

        public void bind(FAQ faq) {
            txt_question.setText(faq.getQuestion());
            txt_answer.setText(faq.getAnswer());
        }
    }
}

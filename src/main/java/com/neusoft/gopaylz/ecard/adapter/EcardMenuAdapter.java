/*
 * Fills a RecyclerView with e-card menu cells, each inflated from view_ecard_menu_item and filled
 * from one EcardMenuItem. Every cell's height is set to a third of the visible window width. An
 * item with a negative event value becomes a blank cell that ignores taps, while any other item
 * shows its title and icon and sends taps to the host activity's jumpToFunc. The context must be a
 * LocalEcardNewActivity, because both the click handler and the width lookup cast to it.
 */
package com.neusoft.gopaylz.ecard.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.ecard.LocalEcardNewActivity;
import com.neusoft.gopaylz.ecard.data.EcardMenuItem;

import java.util.List;

public class EcardMenuAdapter extends RecyclerView.Adapter<EcardMenuAdapter.ViewHolder>{

    private Context context;
    private List<EcardMenuItem> list;
    private final LayoutInflater mLayoutInflater;

    public EcardMenuAdapter(Context context, List<EcardMenuItem> itemList) {
        this.context = context;
        this.list = itemList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public EcardMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ecard_menu_item, parent, false);
        return new EcardMenuAdapter.ViewHolder(itemView);
    }

    public void onBindViewHolder(EcardMenuAdapter.ViewHolder holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.layoutRoot.getLayoutParams();
        // Height is recomputed on every bind: a visible frame whose right edge is 1080 gives cells
        // 360 pixels tall.
        layoutParams.height = calculateScreenWidth() / 3;
        holder.layoutRoot.setLayoutParams(layoutParams);

        final EcardMenuItem item = list.get(position);
        // A negative event marks a placeholder, so its content is hidden while the card keeps its
        // full height and the grid stays aligned.
        if (item.getEvent() >= 0) {
            holder.layoutContent.setVisibility(View.VISIBLE);

            holder.textViewTitle.setText(item.getTitle());
            holder.imageViewIcon.setImageResource(item.getResId());
        } else
            holder.layoutContent.setVisibility(View.GONE);

        // A fresh listener is attached on each bind and captures this position's item, so a
        // recycled holder never acts on the item it showed before.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getEvent() >= 0)
                    ((LocalEcardNewActivity)context).jumpToFunc(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid.
        return null == list ? 0 : list.size();
    }

    private int calculateScreenWidth() {
        Rect outRect = new Rect();
        ((LocalEcardNewActivity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The right edge equals the width only when the visible frame starts at x = 0.
        return outRect.right;
    }

    /**
     * Looks up the four child views once per inflated cell, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutRoot;
        private RelativeLayout layoutContent;
        private TextView textViewTitle;
        private ImageView imageViewIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            layoutContent = itemView.findViewById(R.id.layoutContent);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
        }
    }

}

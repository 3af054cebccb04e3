/*
 * Shows word suggestions as rows, coloured with the SUGGESTION_TEXT_COLOR of the theme stored
 * under SELECTED_THEME, falling back to white. It keeps two parallel lists: strings for display
 * and objects handed to the listener when the row at the same position is tapped. The two-list
 * setter replaces both at once. updateSuggestionColor re-reads the theme and redraws every row.
 */
package com.lorrator.keyboard.activityadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.R;
import com.lorrator.keyboard.kblistener.OnCustomSuggestionListener;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.CustomViewHolder> {

    private ArrayList<String> listSuggestion;
    /**
     * Starts empty, so a tap before the two-list setter is called makes get throw
     * IndexOutOfBoundsException, which the click handler catches, and nothing is selected.
     */
    private List<Object> listObject;
    private final OnCustomSuggestionListener suggestionListener;
    private int textColor = Color.WHITE;
    private final Context mContext;

    public SuggestionAdapter(Context mContext, ArrayList<String> listSuggestion, OnCustomSuggestionListener suggestionListener) {
        this.listSuggestion = listSuggestion;
        this.listObject = new ArrayList<>();
        this.suggestionListener = suggestionListener;
        this.mContext = mContext;

        String currentTheme = PreferenceUtils.getInstance(mContext).getCurrentTheme(Constants.SELECTED_THEME);
        // The colour is read once here; later theme changes need updateSuggestionColor.
        this.textColor = (int) Constants.GetThemeDataNew(mContext, currentTheme, Constants.THEME_DATA.SUGGESTION_TEXT_COLOR,
                null, null, Color.WHITE, -1, null);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_suggestion, null);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // Any exception while binding is ignored, and the row then keeps whatever a recycled
        // holder last showed.
        try {
            String suggestion = listSuggestion.get(position);
            holder.textSuggestion.setText(suggestion);
            holder.textSuggestion.setTextColor(textColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position captured at bind time indexes the object list, so both
                        // lists must have matching order and length.
                        suggestionListener.onSelectSuggestion(listObject.get(position));
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // A null display list gives zero rows instead of throwing.
        return listSuggestion == null ? 0 : listSuggestion.size();
    }

    public void updateSuggestionColor() {
        String currentTheme = PreferenceUtils.getInstance(mContext).getCurrentTheme(Constants.SELECTED_THEME);
        this.textColor = (int) Constants.GetThemeDataNew(mContext, currentTheme, Constants.THEME_DATA.SUGGESTION_TEXT_COLOR,
                null, null, Color.WHITE, -1, null);
        // A full rebind is needed because every visible row carries the old colour.
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textSuggestion;


        public CustomViewHolder(View itemView) {
            super(itemView);

            try {
                textSuggestion = itemView.findViewById(R.id.text_suggestion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public void setSuggestionsList(ArrayList<String> listSuggestion, List<Object> listObject) {
        // Both lists are kept by reference as given, so later changes the caller makes to them
        // show up here.
        this.listSuggestion = listSuggestion;
        this.listObject = listObject;
        notifyDataSetChanged();
    }

    public void setSuggestionsList(ArrayList<Object> listObject) {

    }

    public void clearData() {
        // Only the display list is cleared, and it is the caller's own list object; the object
        // list keeps its entries until the next two-list set, and a null display list throws here.
        this.listSuggestion.clear();
        notifyDataSetChanged();
    }
}

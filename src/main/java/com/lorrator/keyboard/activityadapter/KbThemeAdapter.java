/*
 * Shows a list of Theme objects, each with a Glide-loaded thumbnail, a name and a radio button.
 * The button is checked for the index stored under THEME_KEY, which defaults to 0. Tapping a row
 * stores that index and the theme's background under SELECTED_THEME, then asks the application to
 * update the theme. The stored value is a list position, so it only stays meaningful while the
 * list keeps the same order.
 */
package com.lorrator.keyboard.activityadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.R;
import com.lorrator.keyboard.firebase.AnalyticsHelper;
import com.lorrator.keyboard.kblistener.MyOnClickListener;
import com.lorrator.keyboard.kbmodel.Theme;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import java.util.ArrayList;

public class KbThemeAdapter extends RecyclerView.Adapter<KbThemeAdapter.ViewHolder> {

    ArrayList<Theme> themeList;
    private Context mContext;
    /**
     * Each bind overwrites this with the stored index, so at click time it holds the preference as
     * last read, not only choices made here.
     */
    private int lastSelectedPosition = -1;
    MyOnClickListener myOnClickListener;

    public KbThemeAdapter(Context mContext, ArrayList<Theme> themeList, MyOnClickListener myOnClickListener) {
        this.mContext = mContext;
        this.themeList = themeList;
        this.myOnClickListener = myOnClickListener;
    }

    @NonNull
    @Override
    public KbThemeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // An OutOfMemoryError from the image load is swallowed, so the row still gets its name and
        // radio state without a thumbnail.
        try {
            Glide.with(mContext)
                    .load(themeList.get(position).getThumb())
                    .into(viewHolder.mImageView);

        } catch (OutOfMemoryError e) {
        }
        viewHolder.themeName.setText(themeList.get(position).getThemeName());
        // With nothing stored, the default 0 makes the first theme appear selected.
        lastSelectedPosition = PreferenceUtils.getInstance(mContext).getIntValue(Constants.THEME_KEY, 0);
        viewHolder.radioButton.setChecked(lastSelectedPosition == position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsHelper.getAnalyticsHelper(mContext).logTapEvent("tab_on_Theme :" + themeList.get(position).getThemeName());

                myOnClickListener.onClick();
                // Toggling gives immediate feedback; the radio state is settled by the preference
                // on the next rebind.
                if (viewHolder.radioButton.isChecked()) {
                    viewHolder.radioButton.setChecked(false);
                } else {
                    viewHolder.radioButton.setChecked(true);
                }
                // Rebinding the previous index happens after the new index is written below, so
                // that row reads the new value and unchecks itself.
                if (lastSelectedPosition >= 0) {
                    notifyItemChanged(lastSelectedPosition);
                }
                lastSelectedPosition = position;
                Toast.makeText(mContext, viewHolder.themeName.getText() + " Theme Selected!", Toast.LENGTH_LONG).show();
                PreferenceUtils.getInstance(mContext).setValue(Constants.THEME_KEY, position);
                // The index drives which radio is checked, while the background value under
                // SELECTED_THEME is what theme lookups such as the suggestion colour read.
                PreferenceUtils.getInstance(mContext).setValue(Constants.SELECTED_THEME, themeList.get(position).getBackground());

                ((MyApplication) mContext.getApplicationContext()).onUpdateTheme();
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView themeName;
        public CardView themeCardView;
        public RadioButton radioButton;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            themeCardView = itemView.findViewById(R.id.themeCardView);
            mImageView = itemView.findViewById(R.id.thumbnailImageView);
            themeName = itemView.findViewById(R.id.themeName);
            radioButton = itemView.findViewById(R.id.radioBtn);
        }
    }

    @Override
    public int getItemCount() {
        // themeList must not be null, since its size is read directly.
        return themeList.size();
    }
}

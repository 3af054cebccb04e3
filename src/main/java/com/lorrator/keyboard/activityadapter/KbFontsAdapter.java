/*
 * Lists fifteen keyboard fonts as rows showing a name, a style label, a preview in that font and a
 * check mark. The mark goes on the row whose asset path equals the "font_path" preference, or on
 * the first row when that preference is null. Tapping a row refreshes every row and stores that
 * font's path, or null for the first row. It then has the application object update the keyboard
 * fonts. Bind and click both build the path the same way, "fonts/<name>/<entry>.ttf", so the
 * stored value and the check test stay in step.
 */
package com.lorrator.keyboard.activityadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.R;
import com.lorrator.keyboard.firebase.AnalyticsHelper;
import com.lorrator.keyboard.kblistener.MyOnClickListener;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

public class KbFontsAdapter extends RecyclerView.Adapter<KbFontsAdapter.ViewHolder> {

    private Context mContext;
    private int lastSelectedPosition = -1;
    MyOnClickListener myOnClickListener;
    private MyApplication application;
    Typeface mTypeface;
    /**
     * Each entry needs a hyphen: the text before it is the display name and asset folder, and the
     * text after it is the style label; index 0 is the system default and has no asset. Example:
     * "Cunia-Bold" gives name "Cunia", label "Bold" and path "fonts/Cunia/Cunia-Bold.ttf".
     */
    String mFonts[] = {"Default-System", "Aldrich-Regular", "BadScript-Regular", "ConcertOne-Regular", "GloriaHallelujah-Regular", "Aubrey-Regular", "BebasNeue-Regular", "Cunia-Bold", "Diagoth-Regular", "EightOne-Regular", "Fontastique-Regular", "Mayan-Regular", "LouisGeorgeCafe-Bold", "Roboto-Regular", "ShadeerahDemo-Regular"};

    public KbFontsAdapter(Context mContext, MyOnClickListener myOnClickListener) {
        this.mContext = mContext;
        this.myOnClickListener = myOnClickListener;
        // The cast needs a context from an application whose class is MyApplication; any other
        // throws ClassCastException at construction.
        application = (MyApplication) mContext.getApplicationContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fonts, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the first two pieces of the split are used, and an entry without a hyphen would
        // throw ArrayIndexOutOfBoundsException on the next line.
        String fontName = mFonts[position].split("-")[0];
        String fontDesc = mFonts[position].split("-")[1];
        holder.textFontName.setText(fontName);
        holder.textFontDesc.setText(fontDesc);
        if (position > 0) {
            // A new Typeface is loaded from assets on each bind and kept in the shared field,
            // which holds whichever row was bound last.
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName + "/" + mFonts[position] + ".ttf");
            holder.textFontDemonst.setTypeface(mTypeface);
        }
        // Holders are recycled, so the check is cleared first and each case below sets it again
        // only where it applies.
        holder.itemCheck.setChecked(false);
        switch (position) {
            case 0:
                // A null typeface resets a recycled preview that may still show another row's
                // font.
                holder.textFontDemonst.setTypeface(null);
                if ((PreferenceUtils.getInstance(mContext).getStringValue("font_path", null) == null)) {
                    holder.itemCheck.setChecked(true);
                    // Default font already active: no click handler is attached
                    holder.itemView.setOnClickListener(null);
                    return;
                } else holder.itemCheck.setChecked(false);
                break;
            default:
                // When no path is stored, non-default rows stay unchecked from the reset above.
                if (PreferenceUtils.getInstance(mContext).getStringValue("font_path", null) != null) {
                    String mPath = "fonts/" + mFonts[position].split("-")[0] + "/" + mFonts[position] + ".ttf";
                    // The match ignores case and must use the same path format as the click
                    // handler, or no row would show as selected.
                    if ((PreferenceUtils.getInstance(mContext).getStringValue("font_path", null).equalsIgnoreCase(mPath))) {
                        holder.itemCheck.setChecked(true);
                    } else
                        holder.itemCheck.setChecked(false);
                }
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myOnClickListener.onClick();
                AnalyticsHelper.getAnalyticsHelper(mContext).logTapEvent("Tab_On_Font : " + mFonts[position]);
                String mPath = "fonts/" + mFonts[position].split("-")[0] + "/" + mFonts[position] + ".ttf";
                // The rebinds run on a later layout pass, after this handler has written the
                // preference below, so every row's check reflects the new choice.
                for (int i = 0; i < mFonts.length; i++) {
                    notifyItemChanged(i);
                }
                switch (position) {
                    case 0:
                        // A null path is the state that case 0 of the bind treats as the default
                        // being active.
                        PreferenceUtils.getInstance(mContext).setValue("font_path", null);
                        application.onUpdateKeyboardFonts();
                        Toast.makeText(mContext, mContext.getString(R.string.defauldt_font_applied), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, "Font Applied Successfully", Toast.LENGTH_SHORT).show();
                        PreferenceUtils.getInstance(mContext).setValue("font_path", mPath);
                        // onFontClicked runs at once, and the font update is posted to run 1000 ms
                        // later on the looper of the thread handling the click.
                        application.onFontClicked();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                application.onUpdateKeyboardFonts();
                            }
                        }, 1000);
                        break;
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // The row count is fixed by the array, so positions 0 to 14 map straight to entries.
        return mFonts.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textFontName, textFontDesc, textFontDemonst;
        public CheckBox itemCheck;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textFontName = itemView.findViewById(R.id.text_font_name);
            textFontDesc = itemView.findViewById(R.id.text_font_desc);
            textFontDemonst = itemView.findViewById(R.id.text_font_demonst);
            itemCheck = itemView.findViewById(R.id.itemCheck);
        }
    }
}
